/*
 * Prints what the start screen shows, for reading rather than asserting. startMain waits until
 * both local devices are listed. The content tree is printed, then the latest alert dialog if one
 * was raised, then the internet tab's frame once its list exists. print walks the visible views
 * depth-first: tab bars and lists print whole, text views print their text, and other leaves print
 * their content description.
 */
package com.example.dimokremotecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

/**
 * The README's start, not a test: the stand-ins up, MainActivity under Robolectric with the
 * phone's Wi-Fi address in the stand-in devices' /24, and what its screen shows printed.
 * Run it with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        System.out.println("== " + main.getTitle() + " (Wi-Fi " + PHONE_IP + ")");
        print(main.getWindow().getDecorView().findViewById(android.R.id.content), "");
        // dialog() is null unless an alert dialog has shown since the last reset, such as one
        // raised by the start-up update check.
        if (dialog() != null) System.out.println("[dialog] " + shadowOf(dialog()).getTitle() + ": " + shadowOf(dialog()).getMessage());
        TabLayout tabs = main.findViewById(R.id.tabMode);
        // internetTab returns only once listEth_dev exists, so the frame printed below already
        // holds the internet list.
        internetTab(main);
        System.out.println("== tab " + tabs.getTabAt(1).getText());
        print(main.findViewById(R.id.frame_modeWork), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // TabLayout and ListView are ViewGroups, so they must be tested before the ViewGroup
        // branch, or their inner views would be walked one by one.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println(indent + "[tab" + (i == tabs.getSelectedTabPosition() ? "*" : "") + "] " + tabs.getTabAt(i).getText());
            }
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Robolectric does not lay out list rows by itself; populateItems builds them before
            // the rows are read.
            shadowOf(list).populateItems();
            System.out.println(indent + "list, " + list.getCount() + " rows:");
            for (int i = 0; i < list.getCount(); i++) System.out.println(indent + "  - " + list.getItemAtPosition(i));
        } else if (view instanceof TextView) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children keep the parent's indent, so the printed tree is flat.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + view.getContentDescription());
        }
    }
}
