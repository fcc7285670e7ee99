/*
 * Drives the thermostat work screen from two entry points, the local navigator and the cloud
 * device list, and runs the same checks on both. The shared checks start from the device's setup
 * state and reject missing and out-of-range targets without touching the device. They then send TK
 * 100 and TP 15 and expect the device to start working and the screen to echo the targets and
 * readings.
 */
package com.example.dimokremotecontrol;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class ThermoTest extends AppTestBase {

    private static void followsTheDeviceAndSetsTargets(WorkThermo thermo) throws InterruptedException {
        pollUntil("setup mode", () -> text(thermo, R.id.textView_status).equals("Режим настройки"));
        assertEquals(color(R.color.grey), background(thermo, R.id.indicator_status));
        assertEquals("--.--", text(thermo, R.id.textView_tkReal));

        EditText tk = thermo.findViewById(R.id.editText_tkNeed);
        EditText tp = thermo.findViewById(R.id.editText_tpNeed);
        tk.setText("70");
        click(thermo, R.id.button_commitChange);
        assertEquals("Введите ТК и ТП", toast());
        // Each pair puts one value outside what the screen accepts: TK 14 in the first, TP 101 in
        // the second.
        for (String[] bad : new String[][]{{"14", "60"}, {"70", "101"}}) {
            tk.setText(bad[0]);
            tp.setText(bad[1]);
            click(thermo, R.id.button_commitChange);
            assertEquals("Недопустимое значение ТК или ТП", toast());
        }
        // Rejected input never reached the device, whose isWork stays 0.
        assertEquals(0, therm().isWork);

        tk.setText("100");
        tp.setText("15");
        click(thermo, R.id.button_commitChange);
        waitForToast("Успех");
        assertEquals(100, therm().tkSet, 0);
        pollUntil("work", () -> text(thermo, R.id.textView_status).equals("Работаем"));
        assertEquals(color(R.color.yellow), background(thermo, R.id.indicator_status));
        assertEquals("ТК: 100", text(thermo, R.id.textView_tkNeed));
        assertEquals("ТП: 15", text(thermo, R.id.textView_tpNeed));
        // 21.5 and 20.5 are the readings a Device starts with, and nothing in it changes them.
        assertEquals("ТК: 21.5", text(thermo, R.id.textView_tkReal));
        assertEquals("ТП: 20.5", text(thermo, R.id.textView_tpReal));
        // The heater reads on because the device reports isTen while working with 21.5 below the
        // target 100.
        assertEquals("ВКЛ", text(thermo, R.id.textView_isTen));
    }

    @Test
    public void locally() throws Exception {
        Navigator_therm nav = openLocal(therm(), Navigator_therm.class);
        click(nav, R.id.button_workMode);
        followsTheDeviceAndSetsTargets(opened(nav, WorkThermo.class));
    }

    @Test
    public void throughTheCloudWithTheFirmwarePrompt() throws Exception {
        MainActivity main = InternetTest.paired("1002");
        forgetDialogs();
        tapRow(main.findViewById(R.id.listEth_dev), 0);
        WorkThermo thermo = openedOnAnswer(main, WorkThermo.class);
        assertEquals("Прошивка 1.2: точнее держит ТП", waitForDialog(MenusTest.FIRMWARE));
        followsTheDeviceAndSetsTargets(thermo);
    }
}
