/*
 * Robolectric tests of the start screen: the main activity opens on the local tab with version
 * 1.0, the internet tab swaps in its own fragment, the settings button opens Settings, and the
 * app-update prompt shows on start only while its switch in Settings is on.
 */
package com.example.dimokremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

    @Test
    public void opensOnLocalTabWithInternetTabAndSettings() throws Exception {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tabMode);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_modeWork) instanceof LocalWork);
        assertEquals("Версия: 1.0", ((TextView) main.findViewById(R.id.textView_version)).getText().toString());

        internetTab(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_modeWork) instanceof EthernetWork);
        // The local fragment's device list leaves the view tree once the internet fragment
        // replaces it.
        assertEquals(null, main.findViewById(R.id.listView_devices));

        click(main, R.id.imageButton_settings);
        opened(main, Settings.class);
    }

    @Test
    public void asksToUpdateTheAppOnlyWhileTheSwitchIsOn() throws Exception {
        MainActivity main = startMain();
        assertEquals("Приложение 1.1: редактор режимов", waitForDialog("Доступно обновление приложения!"));

        click(main, R.id.imageButton_settings);
        ActivityController<Settings> settings = openedController(main, Settings.class);
        ((Switch) settings.get().findViewById(R.id.switch_updtApp)).setChecked(false);
        // Settings is paused, stopped and destroyed before the next start, so that start sees what
        // a closed Settings screen left behind.
        settings.pause().stop().destroy();
        // Drops the first start's prompt so the null check below sees only the second start.
        forgetDialogs();

        startMain();
        // Gives a late prompt time to appear before asserting that none did.
        settle(500);
        assertNull(dialog("Доступно обновление приложения!"));
    }
}
