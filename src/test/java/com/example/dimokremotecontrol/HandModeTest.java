/*
 * Drives the BA's hand mode screen against the stubs' BA device. It covers target validation,
 * start and stop, and output toggling. Each action is checked on the device's own fields and on
 * the polled screen.
 */
package com.example.dimokremotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class HandModeTest extends AppTestBase {

    @Test
    public void startToggleSendAndStopReachTheDevice() throws Exception {
        Navigator_BA_128x64 nav = openLocal(ba(), Navigator_BA_128x64.class);
        click(nav, R.id.button_nav_Hand);
        HandMode hand = opened(nav, HandMode.class);
        EditText tk = hand.findViewById(R.id.editText_tk_hand);
        // The screen must first show the idle device from a poll, so that the first send happens
        // while the device is known to be idle.
        pollUntil("the idle device", () -> text(hand, R.id.textView_time).equals("Ничего не делаем"));
        tk.setText("90");
        click(hand, R.id.button_updateConfigHand);
        assertEquals("Запущен АвтоРежим", toast());

        click(hand, R.id.button_hm_start);
        waitFor("hand mode", () -> ba().hand);
        pollUntil("hand mode shown", () -> text(hand, R.id.textView_time).startsWith("Время: "));
        assertEquals("ТК: 21.5", text(hand, R.id.textView_tk_hand));

        // Each click toggles one output's colour: konv goes red to green, and prod is clicked
        // twice and ends red again.
        assertEquals(color(R.color.red), background(hand, R.id.imageButton_konv));
        click(hand, R.id.imageButton_konv);
        click(hand, R.id.imageButton_dim);
        click(hand, R.id.imageButton_prod);
        click(hand, R.id.imageButton_prod);
        assertEquals(color(R.color.green), background(hand, R.id.imageButton_konv));
        assertEquals(color(R.color.red), background(hand, R.id.imageButton_prod));

        tk.setText("");
        click(hand, R.id.button_updateConfigHand);
        assertEquals("Введите ТК и ТП", toast());
        // 14 and 116 are refused, while 115 below is accepted. Neither refused value reaches the
        // device, whose target stays at 25.
        for (String bad : new String[]{"14", "116"}) {
            tk.setText(bad);
            click(hand, R.id.button_updateConfigHand);
            assertEquals("Недопустимое значение ТК или ТП", toast());
        }
        assertEquals(25, ba().tkSet, 0);

        tk.setText("115");
        click(hand, R.id.button_updateConfigHand);
        waitFor("the new target", () -> ba().tkSet == 115);
        assertArrayEquals(new int[]{1, 0, 1, 0, 0}, ba().handOutputs);

        click(hand, R.id.button_hm_stop);
        waitFor("hand mode off", () -> !ba().hand);
        // After the device leaves hand mode, the screen finishes itself.
        waitFor("the screen closed", hand::isFinishing);
    }
}
