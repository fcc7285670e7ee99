/*
 * Pairs internet devices through the cloud server of stubs/ by serial number and code, from the
 * add dialog on MainActivity's second tab. Pairings must survive a fresh MainActivity, and a long
 * tap must remove them from storage too. Tapping a row asks the server and opens the screen for
 * the device's type. When that fails, a toast names the reason: unknown or offline device, or no
 * server.
 */
package com.example.dimokremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;

public class InternetTest extends AppTestBase {

    /**
     * The dialog's view holds three fields in order: S/N, code, name. The positive button submits
     * them.
     */
    static void add(MainActivity main, String sn, String code, String name) {
        click(main, R.id.but_addEthDev);
        LinearLayout fields = (LinearLayout) shadowOf(dialog()).getView();
        ((EditText) fields.getChildAt(0)).setText(sn);
        ((EditText) fields.getChildAt(1)).setText(code);
        ((EditText) fields.getChildAt(2)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** MainActivity's internet tab with the BA (S/N 1001) or the thermo (S/N 1002) paired. */
    static MainActivity paired(String sn) throws InterruptedException {
        MainActivity main = startMain();
        ListView list = internetTab(main);
        // The server pairs S/N 1001 with code 4321 and S/N 1002 with 8765.
        add(main, sn, sn.equals("1001") ? "4321" : "8765", "Коптильня");
        waitFor("the new row", () -> list.getCount() == 1);
        return main;
    }

    @Test
    public void aGoodPairIsSavedAndAWrongCodeOrAKnownNumberIsRefused() throws Exception {
        MainActivity main = paired("1001");
        ListView list = main.findViewById(R.id.listEth_dev);
        assertEquals("Коптильня, S/N: 1001", list.getItemAtPosition(0).toString());

        // A second MainActivity reads the list from storage, so the pairing was saved and not only
        // shown.
        ListView again = internetTab(startMain());
        assertEquals(1, again.getCount());

        // A known S/N with a wrong code is refused by the server, and no row is added.
        add(main, "1002", "1111", "Чужой");
        waitForToast("Неудача, такого устройства нет в записях на сервере");
        ShadowToast.reset();
        // A duplicate S/N is refused on the phone before any request. The "start adding" toast
        // never appears, even after 300 ms.
        add(main, "1001", "4321", "Второй");
        assertEquals("Устройство с таким S/N уже есть.", toast());
        settle(300);
        assertFalse(ShadowToast.showedToast("Начинаю добавление..."));
        assertEquals(1, list.getCount());
    }

    @Test
    public void longTapDeletesTheDevice() throws Exception {
        MainActivity main = paired("1002");
        ListView list = main.findViewById(R.id.listEth_dev);
        // longTapRow returns what the listener returned; true means the long tap was taken and the
        // confirm dialog raised.
        assertTrue(longTapRow(list, 0));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getCount());
        // The deletion also reached storage, since a fresh start lists nothing.
        assertEquals(0, internetTab(startMain()).getCount());
    }

    @Test
    public void aTapOpensTheScreenOfTheCloudsTypeOrSaysWhatFailed() throws Exception {
        MainActivity main = paired("1001");
        ListView list = main.findViewById(R.id.listEth_dev);
        tapRow(list, 0);
        // The BA's type opens Work, and the open leaves DimokAPI.mode true.
        openedOnAnswer(main, Work.class);
        assertTrue(DimokAPI.mode);

        add(main, "1002", "8765", "Термо");
        waitFor("the second row", () -> list.getCount() == 2);
        tapRow(list, 1);
        openedOnAnswer(main, WorkThermo.class);

        // With the thermo down, the server has no data for 1002, and the row gives the
        // no-information toast instead of a screen.
        therm().down();
        tapRow(list, 1);
        waitForToast("Нет информации. Устройство не в сети, или неправильный S/N");

        // With the cloud stopped, the first row fails with the no-server toast.
        Stubs.stopCloud();
        tapRow(list, 0);
        waitForToast("Ошибка. Нет связи с сервером");
    }
}
