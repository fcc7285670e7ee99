/*
 * Tests of the smoking work screen against the Device returned by ba(), reached locally through
 * its navigator's Auto button or through the cloud after pairing serial 1001. Modes are started by
 * calls on the Device itself, and each check first polls until the status text changes. The tests
 * cover the idle, running, finished and unreachable states, a poll answer that is not JSON, and
 * which controls reach the device over each route.
 */
package com.example.dimokremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;

public class WorkTest extends AppTestBase {

    static Work localWork() throws InterruptedException {
        Navigator_BA_128x64 nav = openLocal(ba(), Navigator_BA_128x64.class);
        click(nav, R.id.button_nav_Auto);
        return opened(nav, Work.class);
    }

    static Work internetWork() throws InterruptedException {
        MainActivity main = InternetTest.paired("1001");
        tapRow(main.findViewById(R.id.listEth_dev), 0);
        return openedOnAnswer(main, Work.class);
    }

    /**
     * Shared by the local and cloud tests: the first step of the hot-smoking mode as the screen
     * shows it right after the mode starts.
     */
    private static void showsHotSmokingsFirstStep(Work work) throws InterruptedException {
        pollUntil("the running mode", () -> text(work, R.id.textView_status).equals("Готовим"));
        assertEquals(color(R.color.green), background(work, R.id.back_status));
        assertEquals("Горячее копчение", text(work, R.id.textView_nameRegim));
        assertEquals("Этап 1: Подсушка", text(work, R.id.textView_step));
        assertEquals("По времени", text(work, R.id.textView_typeStep));
        assertEquals("ТК: 21.5", text(work, R.id.textView_tempKReal));
        assertEquals("ТК: 60.0", text(work, R.id.textView_tempKNeed));
        assertEquals("--.--", text(work, R.id.textView_tempPNeed));
        // The Device rounds the time left up to whole minutes, so a 40-minute step just begun
        // reads 00:40: 40 min minus 2 s plus 59.999 s is 40 min 57.999 s, which prints as 00:40.
        assertEquals("00:40", text(work, R.id.textView_timeToEnd));
        assertEquals(color(R.color.green_low), background(work, R.id.imageView_work_konv));
        assertEquals(color(R.color.red_low), background(work, R.id.imageView_work_par));
        assertEquals(color(R.color.green_low), background(work, R.id.imageView_work_prod));
    }

    @Test
    public void showsTheRunningModeLocallyUntilTheDeviceIsGone() throws Exception {
        Work work = localWork();
        pollUntil("the idle device", () -> text(work, R.id.textView_status).equals("Не готовим"));
        assertEquals(color(R.color.grey), background(work, R.id.back_status));
        assertEquals("--.--", text(work, R.id.textView_tempKNeed));

        // The mode is started on the Device directly, not through the app, so the screen can only
        // learn of it by polling.
        ba().answer("/startStandartMode", json("{\"name\": \"Горячее копчение\"}"));
        showsHotSmokingsFirstStep(work);

        // Each skip past the last step sets isEnd, and later skips are refused, so three skips end
        // any mode of three steps or fewer.
        for (int i = 0; i < 3; i++) ba().answer("/skipStep", new JsonObject());
        pollUntil("the end", () -> text(work, R.id.textView_status).equals("Продукт готов!"));
        assertEquals(color(R.color.green), background(work, R.id.back_status));
        assertEquals("Горячее копчение", text(work, R.id.textView_nameRegim));
        assertEquals("--.--", text(work, R.id.textView_tempKNeed));

        ba().down();
        pollUntil("no connection", () -> text(work, R.id.textView_status).equals("Нет связи"));
        assertEquals(color(R.color.red), background(work, R.id.back_status));
        // A skip confirmed while the device is away must end in the network-error toast.
        confirm(work, R.id.button_work_skipStep, AlertDialog.BUTTON_POSITIVE);
        waitForToast("Ошибка, возможно что-то с сетью");
    }

    @Test
    public void anAnswerThatIsNotJsonChangesNothing() throws Exception {
        Work work = localWork();
        pollUntil("the idle device", () -> text(work, R.id.textView_status).equals("Не готовим"));
        // The other host answers a plain "OK", so once the API points there, later polls get a
        // body that is not JSON.
        otherHost("OK");
        DimokAPI.setUrl(OTHER_HOST);
        // Three rounds of tick and settle give the screen several chances to act on that answer
        // before the status is checked.
        for (int i = 0; i < 3; i++) {
            tick();
            settle(100);
        }
        assertEquals("Не готовим", text(work, R.id.textView_status));
    }

    @Test
    public void showsTheRunningModeThroughTheCloud() throws Exception {
        ba().answer("/startStandartMode", json("{\"name\": \"Горячее копчение\"}"));
        showsHotSmokingsFirstStep(internetWork());
    }

    private static void confirm(Work work, int button, int which) {
        click(work, button);
        press(which);
    }

    @Test
    public void controlsReachTheDevice() throws Exception {
        Work work = localWork();
        // While the device is idle, the correction button only shows a toast and starts no
        // activity.
        click(work, R.id.button_work_correctWork);
        assertEquals("Не коптим или\nНет связи", toast());
        assertNull(shadowOf(work).getNextStartedActivity());

        ba().answer("/startStandartMode", json("{\"name\": \"Горячее копчение\"}"));
        pollUntil("the running mode", () -> text(work, R.id.textView_status).equals("Готовим"));
        click(work, R.id.button_work_correctWork);
        assertEquals(builderRealMode.class.getName(), shadowOf(work).getNextStartedActivity().getComponent().getClassName());

        confirm(work, R.id.button_work_skipStep, AlertDialog.BUTTON_POSITIVE);
        waitFor("step 2", () -> ba().step == 2);
        // The negative button turns the steam boost on and the positive one turns it off: the
        // Device sets boostPar only when the posted status is 0.
        confirm(work, R.id.button_work_startPar, AlertDialog.BUTTON_NEGATIVE);
        waitFor("the steam boost", () -> ba().boostPar);
        confirm(work, R.id.button_work_startPar, AlertDialog.BUTTON_POSITIVE);
        waitFor("no steam boost", () -> !ba().boostPar);
        confirm(work, R.id.button_work_startStat, AlertDialog.BUTTON_NEGATIVE);
        waitFor("the static boost", () -> ba().boostStat);
        confirm(work, R.id.button_work_ingnition, AlertDialog.BUTTON_POSITIVE);
        waitFor("the ignition", () -> ba().ignitions == 1);
        // Declining the stop must leave the device working; settle gives a wrongly sent stop time
        // to arrive.
        confirm(work, R.id.button_stopKopch, AlertDialog.BUTTON_NEGATIVE);
        settle(200);
        assertEquals(1, ba().isWork);
        confirm(work, R.id.button_stopKopch, AlertDialog.BUTTON_POSITIVE);
        waitFor("the stop", () -> ba().isWork == 0);
        waitForToast("Успех");
    }

    @Test
    public void overTheInternetSkipAndStopGoThroughTheCloudAndTheRestIsRefused() throws Exception {
        ba().answer("/startStandartMode", json("{\"name\": \"Горячее копчение\"}"));
        Work work = internetWork();
        pollUntil("the running mode", () -> text(work, R.id.textView_status).equals("Готовим"));
        // Each of these four buttons is refused with a toast before any confirmation dialog;
        // clearing dialogs before each click lets dialog() judge each button alone.
        for (int button : new int[]{R.id.button_work_startPar, R.id.button_work_startStat, R.id.button_work_ingnition, R.id.button_work_correctWork}) {
            forgetDialogs();
            click(work, button);
            assertEquals("Не доступно через интернет", toast());
            assertNull(dialog());
        }
        assertNull(shadowOf(work).getNextStartedActivity());
        assertFalse(ba().boostPar || ba().boostStat || ba().ignitions > 0);

        // Skip and stop pass through the cloud, which turns them into the device's /skipStep and
        // /stopKopch.
        confirm(work, R.id.button_work_skipStep, AlertDialog.BUTTON_POSITIVE);
        waitFor("step 2", () -> ba().step == 2);
        confirm(work, R.id.button_stopKopch, AlertDialog.BUTTON_POSITIVE);
        waitFor("the stop", () -> ba().isWork == 0);
        pollUntil("the stopped device", () -> text(work, R.id.textView_status).equals("Не готовим"));
        assertTrue(text(work, R.id.textView_step).isEmpty());
    }
}
