package com.example.dimokremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.paperdb.Paper;
import stubs.Device;
import stubs.Stubs;

/**
 * The app against the stand-ins of stubs/: every test starts with them up and fresh, and with
 * the phone's Wi-Fi address in their /24.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String PHONE_IP = "127.0.0.20";
    static final String OTHER_HOST = "127.0.0.9";

    @Before
    public void peersUp() throws Exception {
        Stubs.start();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_IP));
        shadowOf(wifi).setConnectionInfo(info);
        // Paper keeps its books across tests: each test starts with none saved
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        DimokAPI.dataOfKopch = new DimokAPI.DATA_OF_KOPCH();
        DimokAPI.list_standart.clear();
        DimokAPI.list_my.clear();
        ShadowToast.reset();
        forgetDialogs();
    }

    private static HttpServer otherHost;

    @After
    public void otherHostDown() {
        if (otherHost != null) otherHost.stop(0);
        otherHost = null;
    }

    /** Another host on the phone's network, up until the test ends: it answers every path with 200 and this text. */
    static void otherHost(String text) throws IOException {
        otherHost = HttpServer.create(new InetSocketAddress(OTHER_HOST, 80), 0);
        otherHost.createContext("/", ex -> {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        otherHost.start();
    }

    static void forgetDialogs() {
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
    }

    static Device ba() {
        return Stubs.device(DimokDevice.blockAutomatic_128x64);
    }

    static Device therm() {
        return Stubs.device(DimokDevice.thermoRegulator_128x64);
    }

    /** Runs the main looper until cond holds: the stand-ins answer on other threads. */
    static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Gives the stand-ins time to answer, then runs what their answers posted on the main looper. */
    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the polling screens tick: their Handler posts every 2 s. */
    static void tick() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Ticks the polling screens until cond holds: each tick asks, the next one shows. */
    static void pollUntil(String what, BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            tick();
            settle(50);
            if (cond.getAsBoolean()) return;
        }
        fail("timed out polling for " + what);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The colour a view's background was set to. */
    static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    static JsonObject json(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The latest dialog shown under this title, or null. */
    static AlertDialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The message of the dialog titled so, once it shows. */
    static String waitForDialog(String title) throws InterruptedException {
        waitFor("dialog " + title, () -> dialog(title) != null);
        return shadowOf(dialog(title)).getMessage().toString();
    }

    /** Presses a button of the latest dialog; the dialog hands the press on through the looper. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView devices = main.findViewById(R.id.listView_devices);
        waitFor("both devices", () -> devices.getCount() == 2);
        return main;
    }

    /** MainActivity's second tab, once its list is there. */
    static ListView internetTab(MainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tabMode)).getTabAt(1).select();
        waitFor("the internet list", () -> main.findViewById(R.id.listEth_dev) != null);
        return main.findViewById(R.id.listEth_dev);
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i).toString());
        return rows;
    }

    static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    static boolean longTapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    /** The activity that from started last, made and shown; it must be of type cls. */
    static <T extends Activity> T opened(Activity from, Class<T> cls) {
        return openedController(from, cls).get();
    }

    /** The same, once from has started it: it waits for an answer first. */
    static <T extends Activity> T openedOnAnswer(Activity from, Class<T> cls) throws InterruptedException {
        waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return opened(from, cls);
    }

    static <T extends Activity> ActivityController<T> openedController(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** parent starts the next screen: parent pauses, the screen it started comes up. */
    static <T extends Activity> ActivityController<T> openChild(ActivityController<?> parent, Class<T> cls) {
        parent.pause();
        return openedController(parent.get(), cls);
    }

    /** child has finished: its parent resumes before the child is destroyed, as on a phone. */
    static void back(ActivityController<?> parent, ActivityController<?> child) {
        child.pause();
        parent.resume();
        child.stop().destroy();
    }

    /** MainActivity, then the row of the device of this type on the local tab. */
    static <T extends Activity> T openLocal(Device device, Class<T> cls) throws InterruptedException {
        MainActivity main = startMain();
        ListView devices = main.findViewById(R.id.listView_devices);
        for (int i = 0; i < devices.getCount(); i++) {
            if (devices.getItemAtPosition(i).toString().endsWith(": " + device.address.substring(device.address.lastIndexOf('.') + 1))) {
                forgetDialogs();
                tapRow(devices, i);
                return opened(main, cls);
            }
        }
        throw new AssertionError(device.address + " is not listed");
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }
}
