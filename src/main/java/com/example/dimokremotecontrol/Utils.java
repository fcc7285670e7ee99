/*
 * Holds the app's shared static state (device lists, their adapters and views, settings, the
 * current device and step) and the helpers that act on it. findDev sends an HTTP probe to every
 * host of a /24 network and adds each JSON reply carrying code, type and ver to Utils.list on the
 * UI thread. askUpdate fetches a news.json, compares its ver with a known version and shows the
 * news in a dialog when they differ. Settings and Ethernet devices are stored with Paper under the
 * keys "settings" and "devices". The static views, adapters and lists must be assigned before any
 * helper that touches them runs.
 */
package com.example.dimokremotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {
    /**
     * A mutable record of one step in the step list; adapter_steps renders it through toString, so
     * the list shows only the step number and stepStr.
     */
    public static class KoptyBuilder {
        public byte typeStep = 0;
        /**
         * Starts at 25 until a caller overwrites it, as TP does.
         */
        public int TK = 25;
        public int TP = 25;
        public byte hour = 0;
        public byte minute = 0;

        public byte Obd = 0;
        public byte Konv = 0;
        public byte Par = 0;
        public byte Dim = 0;
        public byte Stat = 0;
        public byte Svech = 0;
        public byte Prod = 0;

        public int step = 0;
        public String stepStr = "";

        KoptyBuilder() {
        }

        /**
         * For step 2 and stepStr "abc" this gives "Этап 2: abc".
         */
        public String toString() {
            return "Этап " + String.valueOf(step) + ": " + stepStr;
        }
    }

    /**
     * Has the same fields as KoptyBuilder, but TK and TP are floats, so fractional values are kept
     * instead of being truncated to int.
     */
    public static class KoptyBuilder_float {
        public byte typeStep = 0;
        public float TK = 25.0f;
        public float TP = 25.0f;
        public byte hour = 0;
        public byte minute = 0;

        public byte Obd = 0;
        public byte Konv = 0;
        public byte Par = 0;
        public byte Dim = 0;
        public byte Stat = 0;
        public byte Svech = 0;
        public byte Prod = 0;

        public int step = 0;
        public String stepStr = "";

        KoptyBuilder_float() {
        }

        public String toString() {
            return "Этап " + String.valueOf(step) + ": " + stepStr;
        }
    }

    /**
     * Stays null until readSettings runs; saveSettings writes whatever this holds at that moment.
     */
    public static SettingsApp settingsApp;

    public static boolean updateSteps = false;

    public static ListView listView;
    public static ProgressBar progressBar;
    public static List<DimokDevice> list;
    public static List<DimokEthernetDevice> dimokEthernetDeviceList;
    public static ArrayAdapter<DimokDevice> adapter;
    public static ArrayAdapter<KoptyBuilder> adapter_steps;
    public static ListView listView_steps;
    public static List<KoptyBuilder> listSteps;
    /**
     * Starts with empty code, type and version, so updateDimok called before a device is chosen
     * asks for a URL with an empty type segment.
     */
    public static DimokDevice currentDevice = new DimokDevice("", "", "");
    public static KoptyBuilder builderStep = new KoptyBuilder();

    /**
     * Posts util to the activity's UI thread, so OkHttp callbacks, which run on background
     * threads, can touch views and adapters; if the caller is already on the UI thread, Android
     * runs it at once.
     */
    public static void runAsyncVoid(Activity activity, final Runnable util) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                util.run();
            }
        });
    }

    public static void showToastAsync(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Function to find any text in Editext
     * if came empty returns "false"
     *
     * @param etText - EditText to check
     * @return true if any text found
     */
    public static boolean isAnyText(final EditText etText) {
        // Because of trim, a field holding only spaces or newlines counts as empty.
        return etText.getText().toString().trim().length() != 0;
    }

    public static void findDev(final Activity activity, int[] ip) {
        // The old results are cleared and the view refreshed before any probe is sent, so replies
        // from an earlier scan that arrive late are added to the new list.
        Utils.list.clear();
        Utils.adapter.notifyDataSetChanged();

        // Probe every host of the ip[0].ip[1].ip[2].x network
        for (int i = 0; i <= 255; i++) {
            String url = "http://";

            url += ip[0];
            url += ".";
            url += ip[1];
            url += ".";
            url += ip[2];
            url += ".";
            url += i;
            url += "/findDimok";

            // Each of the 256 requests is queued without waiting, so replies come back in any
            // order and the list fills in reply order rather than address order.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a 200 reply is parsed; any other status falls through to the close
                    // below.
                    if (response.code() == 200) {
                        if (response.body() == null) {
                            throw new AssertionError();
                        }
                        // The body is read on the OkHttp thread, and only the resulting String is
                        // handed to the UI thread.
                        final String json = response.body().string();

                        Utils.runAsyncVoid(activity, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!JsonParser.parseString(json).isJsonNull()) {
                                        // A reply that is a JSON array or primitive makes
                                        // getAsJsonObject throw IllegalStateException, and
                                        // malformed text throws JsonParseException; the catch
                                        // below drops both cases.
                                        JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
                                        if (jsonObject.get("code") != null) {
                                            if (jsonObject.get("type") != null) {
                                                if (jsonObject.get("ver") != null) {
                                                    // A reply is accepted only when all three keys code,
                                                    // type and ver are present; a reply missing any of
                                                    // them is skipped.
                                                    DimokDevice dev = new DimokDevice(jsonObject.get("code").getAsString(), jsonObject.get("type").getAsString(), jsonObject.get("ver").getAsString());
                                                    Utils.list.add(dev);
                                                    Utils.adapter.notifyDataSetChanged();
                                                    // The adapter is set again on every hit, so the list
                                                    // view is bound even if nothing attached it earlier.
                                                    Utils.listView.setAdapter(Utils.adapter);
                                                }
                                            }
                                        }
                                    }
                                } catch (JsonParseException | IllegalStateException ignored) {
                                }
                            }
                        });
                    }
                    // Closing here also releases replies with a status other than 200, whose body
                    // is never read.
                    response.close();
                }
            });
        }
    }

    /**
     * Returns a new KoptyBuilder and leaves the static builderStep as it was; Obd is always set to
     * 1 whatever the arguments are.
     */
    public KoptyBuilder buildKopch(byte step, byte konv, byte par, byte dim, byte stat, byte prod, byte type, int _tk, int _tp, byte hour, byte minute) {
        KoptyBuilder _builderKopty = new KoptyBuilder();

        _builderKopty.Obd = 1;

        _builderKopty.Konv = konv;
        _builderKopty.Par = par;
        _builderKopty.Dim = dim;
        _builderKopty.Stat = stat;

        _builderKopty.Svech = dim;

        _builderKopty.Prod = prod;

        _builderKopty.typeStep = type;

        _builderKopty.TK = _tk;
        _builderKopty.TP = _tp;

        _builderKopty.hour = hour;
        _builderKopty.minute = minute;

        return _builderKopty;
    }

    public static void saveSettings() {
        Paper.book().write("settings", Utils.settingsApp);
    }

    public static void readSettings() {
        // If nothing has been stored under "settings" yet, a new SettingsApp is returned, so
        // settingsApp is not null after this call.
        Utils.settingsApp = Paper.book().read("settings", new SettingsApp());
    }

    public static void saveEthDevices() {
        Paper.book().write("devices", Utils.dimokEthernetDeviceList);
    }

    public static void readEthDevices() {
        // When no devices have been saved, this gives an empty ArrayList, not null.
        Utils.dimokEthernetDeviceList = Paper.book().read("devices", new ArrayList<DimokEthernetDevice>());
    }

    public static void startProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public static void stopProgressBar() {
        // INVISIBLE hides the bar but keeps its space in the layout, so the views around it do not
        // shift.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public static void updateDimok(final Activity activity) {
        // The URL is built from the current device's type, so each device type has its own
        // news.json, and the device's version is what ver is compared with.
        askUpdate(activity, "https://updates.example/FirmwareDimok/" + Utils.currentDevice.getType() + "/news.json",
                Utils.currentDevice.getVersion(), "Доступно обновление устройства!");
    }

    public static void updateApp(final Activity activity, String version) {
        askUpdate(activity, "https://updates.example/DimokRemoteControl/news.json", version, "Доступно обновление приложения!");
    }

    /**
     * Asks url for its news.json ({ver, news}) and shows the news under title when ver differs
     * from version.
     */
    private static void askUpdate(final Activity activity, String url, String version, String title) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.body() == null) {
                        throw new AssertionError();
                    }
                    final String json = response.body().string();

                    Utils.runAsyncVoid(activity, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!JsonParser.parseString(json).isJsonNull()) {

                                    JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
                                    if (jsonObject.get("ver") != null) {
                                        if (jsonObject.get("news") != null) {
                                            // The check is plain string equality, so any
                                            // difference shows the dialog, an older server version
                                            // included; with a device at "1.2", a ver of "1.3" or
                                            // "1.1" shows the news, while "1.2" shows nothing.
                                            if (!Objects.equals(jsonObject.get("ver").getAsString(), version)) {
                                                // This code already runs on the UI thread, so
                                                // runOnUiThread runs the dialog code at once and no
                                                // extra delay is added.
                                                Utils.runAsyncVoid(activity, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                                        // A cancelable dialog can be closed with the back
                                                        // button or by tapping outside it, as well as with
                                                        // the single negative button.
                                                        alert.setCancelable(true)
                                                                .setTitle(title)
                                                                .setMessage(jsonObject.get("news").getAsString())
                                                                .setNegativeButton("Понял", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                        AlertDialog alertDialog = alert.create();
                                                        alertDialog.show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } catch (JsonParseException | IllegalStateException ignored) {
                            }
                        }
                    });
                }
                // Closing here also releases replies with a status other than 200, whose body is
                // never read.
                response.close();
            }
        });
    }
}
