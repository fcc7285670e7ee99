/*
 * Checks the local tab's network search and its rows. Rows are compared after sorting, because the
 * two devices answer in either order. A host that answers with something other than a JSON object
 * must not be listed. Tapping a row opens the navigator for the device's type, and an unknown type
 * only toasts.
 */
package com.example.dimokremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class LocalTest extends AppTestBase {

    /**
     * Sorts in place and hands back the same list.
     */
    private static List<String> sorted(List<String> rows) {
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void searchListsBothDevicesAndTheButtonSearchesAgainWithoutDoubles() throws Exception {
        // a host that answers with something other than a JSON object is passed over
        otherHost("OK");
        MainActivity main = startMain();
        ListView devices = main.findViewById(R.id.listView_devices);
        List<String> expected = List.of("Блок автоматики, код в сети: 7", "Терморегулятор, код в сети: 8");
        assertEquals(expected, sorted(rows(devices)));

        // The button clears the list at once and then searches again. The 300 ms settle lets any
        // late answer arrive before the check for no doubled rows.
        click(main, R.id.button_findDev);
        assertEquals("Поиск устройств...", toast());
        assertEquals(0, devices.getCount());
        waitFor("both devices again", () -> devices.getCount() == 2);
        settle(300);
        assertEquals(expected, sorted(rows(devices)));
    }

    @Test
    public void aRowOpensTheNavigatorOfItsType() throws Exception {
        openLocal(ba(), Navigator_BA_128x64.class);
        openLocal(therm(), Navigator_therm.class);

        MainActivity main = startMain();
        ListView devices = main.findViewById(R.id.listView_devices);
        // A device of unknown type goes straight into the shared Utils list, and the adapter is
        // told so that the row shows at position 2.
        Utils.list.add(new DimokDevice("9", "oven", "1.0"));
        Utils.adapter.notifyDataSetChanged();
        tapRow(devices, 2);
        assertEquals("Неизвестное устройство", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
