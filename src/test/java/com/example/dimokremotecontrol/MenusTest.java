/*
 * Checks the settings screen, the navigators' firmware prompt and system parameters, and the Wi-Fi
 * setup screen, all against the stubs' BA and thermo. Settings are proven kept by closing the
 * screen and reading them through a fresh MainActivity. Each switch is changed alone to show they
 * are stored apart. The firmware prompt is shown from each device's news while the update switch
 * is on. A news page that is not JSON must raise no dialog.
 */
package com.example.dimokremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.Device;

public class MenusTest extends AppTestBase {

    /**
     * The settings button on the given MainActivity, then the started Settings screen built
     * through create, start and resume.
     */
    private static ActivityController<Settings> settings(MainActivity main) {
        click(main, R.id.imageButton_settings);
        return openedController(main, Settings.class);
    }

    private static boolean checked(ActivityController<Settings> settings, int id) {
        return ((Switch) settings.get().findViewById(id)).isChecked();
    }

    @Test
    public void settingsKeepEachSwitchAcrossStartsAndTheSiteButtonOpensABrowser() throws Exception {
        MainActivity main = startMain();
        ActivityController<Settings> settings = settings(main);
        // Storage is wiped before each test, so both switches start on.
        assertTrue(checked(settings, R.id.switch_updtApp) && checked(settings, R.id.switch_updtBA));
        ((Switch) settings.get().findViewById(R.id.switch_updtApp)).setChecked(false);
        // The screen is taken through destroy before the next start, so whatever it saves is in
        // place when MainActivity reads the settings again.
        settings.pause().stop().destroy();

        settings = settings(startMain());
        assertFalse(checked(settings, R.id.switch_updtApp));
        assertTrue(checked(settings, R.id.switch_updtBA));
        ((Switch) settings.get().findViewById(R.id.switch_updtApp)).setChecked(true);
        ((Switch) settings.get().findViewById(R.id.switch_updtBA)).setChecked(false);
        settings.pause().stop().destroy();

        // The two switches are kept apart: turning one back on while turning the other off shows
        // each read back as last set.
        settings = settings(startMain());
        assertTrue(checked(settings, R.id.switch_updtApp));
        assertFalse(checked(settings, R.id.switch_updtBA));

        click(settings.get(), R.id.imageView_site);
        Intent site = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // Only the action and the https scheme are checked, not the address.
        assertEquals("https", site.getData().getScheme());
    }

    static final String FIRMWARE = "Доступно обновление устройства!";

    @Test
    public void navigatorsAskToUpdateTheFirmwareWhileTheSwitchIsOn() throws Exception {
        Navigator_BA_128x64 nav = openLocal(ba(), Navigator_BA_128x64.class);
        assertEquals("Прошивка 1.2: исправлен пропуск этапа", waitForDialog(FIRMWARE));
        // news.json that is not JSON shows nothing: asked first, it is answered before the real news
        DimokDevice device = Utils.currentDevice;
        Path page = Paths.get("stubs/news/FirmwareDimok/page/news.json");
        Files.createDirectories(page.getParent());
        Files.writeString(page, "Сервис недоступен");
        try {
            forgetDialogs();
            // A device named page with version 1.1 makes updateDimok fetch the news.json just
            // written, whose text is not JSON.
            Utils.currentDevice = new DimokDevice("7", "page", "1.1");
            Utils.updateDimok(nav);
            // The real device is put back before the second call, so it fetches the BA's news. The
            // 100 ms sleep keeps the bad page's request first.
            Utils.currentDevice = device;
            Thread.sleep(100);
            Utils.updateDimok(nav);
            waitForDialog(FIRMWARE);
            settle(300);
            // One dialog in all: the bad page raised none, and the real news raised exactly one.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            Files.delete(page);
            Files.delete(page.getParent());
        }
        openLocal(therm(), Navigator_therm.class);
        assertEquals("Прошивка 1.2: точнее держит ТП", waitForDialog(FIRMWARE));

        MainActivity main = startMain();
        ActivityController<Settings> settings = settings(main);
        ((Switch) settings.get().findViewById(R.id.switch_updtBA)).setChecked(false);
        settings.pause().stop().destroy();
        forgetDialogs();
        openLocal(ba(), Navigator_BA_128x64.class);
        settle(500);
        assertNull(dialog(FIRMWARE));
    }

    /**
     * Expects a request toast, then a dialog with the device's type, version 1.1, its address and
     * Wi-Fi not yet set.
     */
    private static void systemParameters(Activity navigator, int button, Device device) throws InterruptedException {
        click(navigator, button);
        assertEquals("Запрос...", toast());
        assertEquals("Тип: " + device.type + "\nВерсия: 1.1\nАдрес: " + device.address + "\nWi-Fi: не настроен", waitForDialog("Параметры системы:"));
    }

    /**
     * Checks only the started intent's class; the screen itself is not built.
     */
    private static void opens(Activity navigator, int button, Class<?> screen) {
        click(navigator, button);
        assertEquals(screen.getName(), shadowOf(navigator).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void navigatorsShowTheSystemParametersAndOpenTheirScreens() throws Exception {
        Navigator_BA_128x64 ba = openLocal(ba(), Navigator_BA_128x64.class);
        systemParameters(ba, R.id.button_nav_ParamSys, ba());
        opens(ba, R.id.button_nav_Auto, Work.class);
        opens(ba, R.id.button_nav_Hand, HandMode.class);
        opens(ba, R.id.button_nav_netWork, SetNetwork.class);

        Navigator_therm therm = openLocal(therm(), Navigator_therm.class);
        systemParameters(therm, R.id.button_paramSys, therm());
        opens(therm, R.id.button_workMode, WorkThermo.class);
        opens(therm, R.id.button_setNetwork, SetNetwork.class);
    }

    @Test
    public void wifiSetupChecksTheNameAndThePasswordThenReachesTheDevice() throws Exception {
        Navigator_BA_128x64 nav = openLocal(ba(), Navigator_BA_128x64.class);
        click(nav, R.id.button_nav_netWork);
        SetNetwork setup = opened(nav, SetNetwork.class);
        EditText ssid = setup.findViewById(R.id.setWiFi_ssid);
        EditText pass = setup.findViewById(R.id.setWiFi_pass);
        Spinner type = setup.findViewById(R.id.type_wifi);

        // A missing network name is reported first, even with a valid password.
        pass.setText("secret-password");
        click(setup, R.id.setWiFi_btn);
        assertEquals("Введите имя сети", toast());

        ssid.setText("Дача");
        // An 8-character password is refused under the first security type and sent under the
        // second, so the minimum length depends on the type chosen.
        pass.setText("12345678");
        click(setup, R.id.setWiFi_btn);
        assertEquals("Короткий пароль", toast());
        settle(300);
        // The refused input never reached the device, whose SSID is still empty.
        assertEquals("", ba().ssid);

        type.setSelection(1);
        click(setup, R.id.setWiFi_btn);
        waitForToast("Настройка завершена\nМожете покинуть это окно");
        assertEquals("12345678", ba().password);
        assertEquals("1", ba().wifiType);

        type.setSelection(0);
        // Spaces around the password are trimmed before sending, and the security type is sent as
        // the spinner's index.
        pass.setText(" secret-password ");
        click(setup, R.id.setWiFi_btn);
        waitFor("the new password", () -> "secret-password".equals(ba().password));
        assertEquals("Дача", ba().ssid);
        assertEquals("0", ba().wifiType);

        // While the device reports a running mode, setup is refused.
        ba().answer("/startStandartMode", json("{\"name\": \"Холодное копчение\"}"));
        click(setup, R.id.setWiFi_btn);
        waitForToast("Нельзя настроить\nИдет приготовление");
    }
}
