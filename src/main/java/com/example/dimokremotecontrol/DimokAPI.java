/*
 * Controls a networked device by sending JSON over HTTP. Each request method builds an OkHttp
 * request, enqueues it, and reacts in the callback by showing a toast, finishing the activity,
 * filling a list or running a caller's Runnable. Requests go either to the address set by setUrl
 * or, when mode is true, to the fixed host in mainHostUrlEthStr with serialNumber attached. Only
 * getMainData, setMainData, stopKopch and skipStep choose between these two routes. Polled status
 * is written into the shared dataOfKopch object, and screens read it from there. No method waits
 * for a reply, so callers see results only through these side effects.
 */
package com.example.dimokremotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DimokAPI {
    /**
     * Base address for the remote route. Paths such as getMainDataStr are appended directly, so
     * the full URL is this host followed by the path, with no extra separator.
     */
    public final static String mainHostUrlEthStr = "https://api.smokehouse-remote.example";
    /**
     * Empty until setUrl runs. Every local route joins it with a path, and OkHttp's
     * Request.Builder rejects a URL that has no http or https scheme, so setUrl must be called
     * before any local request is built.
     */
    private static String mainUrl="";                                               //Основной URL
    /**
     * When true, getMainData, setMainData, stopKopch and skipStep hand off to their Eth variants
     * on the remote host. When false they use mainUrl. The other request methods ignore this flag.
     */
    public static boolean mode;
    /**
     * Sent as "sn" in every request to the remote host except getConnect. getConnect posts its own
     * sn argument and never assigns this field.
     */
    public static String serialNumber;
    /**
     * typeDevice and verDev are filled from the "typeDev" and "ver" fields of a getMainDataEth
     * reply. Each keeps its previous value when a reply leaves the key out.
     */
    public static String typeDevice;
    public static String verDev;
    /**
     * Content type for every POST body built in this class.
     */
    private final static MediaType JSON = MediaType.get("application/json");
    public static final String setWiFiStr = "/setWiFi";                         //Настройка WiFi
    public static final String getMainDataStr = "/getMainData";                 //Данные основные
    public static final String setMainData = "/setMainData";                    //Задание основных параметров
    public static final String stopKopchStr = "/stopKopch";                     //Стоп
    public static final String skipStepStr = "/skipStep";                       //Пропуск шага
    public static final String ingnitionStr = "/ingnition";                     //Ветер
    public static final String startParStr = "/startPar";                       //Прогрев пар
    public static final String startStatStr = "/startStat";                     //Прогрев обатка
    public static final String getRealBuildStr = "/getRealBuilders";            //Получение строения регима работы
    public static final String changeRealBuildStr = "/changeRealBuilders";      //Запись строения регима работы
    public static final String getStandartModesStr = "/getStandartModes";       //Получение стандартных режимов
    public static final String getMyModesStr = "/getMyModes";                   //Получение своих режимов
    public static final String startStandartModeStr = "/startStandartMode";     //Запуск станд режима
    public static final String startMyModeStr = "/startMyMode";                 //Запуск своего режима
    public static final String addModeStr = "/addMode";                         //Добавление режима
    public static final String removeModeStr = "/removeMode";                   //Удаление режима
    public static final String getLastLogStr = "/getLastLog";                   //Получние последнего лога
    public static final String getDataOfSystemStr = "/getDataOfSystem";         //Получение параметров системы
    public static final String doHandModeStr = "/doHandMode";                   //Старт ручного
    public static final String startHandModeStr = "/startHandMode";             //Старт ручного
    public static final String endHandModeStr = "/endHandMode";                 //Стоп ручного режима
    public static final String setUrlUpdateStr = "/setUrlUpdate";               //Задание урл для прошивки
    public static final String getConnectDataStr = "/getConnect";               //Подключение к устройству по серийному номеру и коду
    /**
     * Counts consecutive failed local getMainData polls. A 200 reply resets it to 0, while a
     * non-200 reply leaves it unchanged.
     */
    private static int failedConnections = 0;
    /**
     * Shared status snapshot, written field by field by both getMainData routes. Fields missing
     * from a reply keep whatever an earlier reply or the defaults put there.
     */
    static public DATA_OF_KOPCH dataOfKopch = new DATA_OF_KOPCH();
    /**
     * getModes clears and refills whichever list it is given, so these lists hold only what the
     * latest call for them loaded.
     */
    public static List<DimokMode> list_standart = new ArrayList<>();
    public static List<DimokMode> list_my = new ArrayList<>();

    public static void setUrl(String ip){
        mainUrl = "http://" + ip;
    }

    /**
     * Posts the network name, password and type to the local setWiFi path, and never consults
     * mode. type is sent as a JSON string, so 2 becomes "type":"2".
     */
    public static void setupWiFi(Activity activity, String ssid, String password, int type) {
        OkHttpClient client = new OkHttpClient();
        JsonObject json = new JsonObject();
        json.addProperty("ssid", ssid);
        json.addProperty("password", password);
        json.addProperty("type", String.valueOf(type));
        RequestBody body = RequestBody.create(json.toString(), JSON);
        Request request = new Request.Builder().url(mainUrl + setWiFiStr).post(body).build();
        // OkHttp runs this callback on its own worker thread once the call completes. The method
        // has already returned by then.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка\nПопробуйте ещё");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 404 toast tells the user the device cannot be configured while cooking is in
                // progress. Status codes other than 200 and 404 show nothing.
                if(response.code() == 200){
                    Utils.showToastAsync(activity, "Настройка завершена\nМожете покинуть это окно");
                } else if(response.code() == 404){
                    Utils.showToastAsync(activity, "Нельзя настроить\nИдет приготовление");
                }
            }
        });
    }
    /**
     * Polls the device status. With mode set, the whole call goes to getMainDataEth. On the local
     * route the three Runnables are never run, and results appear only as changes to dataOfKopch.
     */
    public static void getMainData(Activity activity, Runnable runnableOK, Runnable runnableERR, Runnable runnableERRHTTP) {
        if(mode){
            getMainDataEth(activity, runnableOK, runnableERR, runnableERRHTTP);
        }
        else {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(mainUrl + getMainDataStr).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The counter climbs to 4 and then stays there. From the fifth consecutive
                    // failure on, each failure sets isWork back to its initial value of 4. Trace:
                    // failures one to four move the counter from 0 to 4, and the fifth sets
                    // isWork.
                    if (failedConnections < 4)
                        failedConnections++;
                    else {
                        dataOfKopch.isWork = 4;
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        assert response.body() != null;
                        // The body is read here in the callback, and only the resulting string is
                        // captured by the runnable given to runAsyncVoid.
                        String json = response.body().string();
                        // Any 200 reply resets the failure streak, even if its body then fails to
                        // parse.
                        failedConnections = 0;
                        Utils.runAsyncVoid(activity, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A literal null body parses to JsonNull and is skipped. A
                                    // body that is not an object makes getAsJsonObject throw
                                    // IllegalStateException, which the catch below drops without
                                    // changing anything.
                                    if (JsonParser.parseString(json).isJsonNull() == false) {
                                        JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
                                        // Each field is copied only when its key is present, so a
                                        // partial reply updates just those fields. If a conversion
                                        // throws partway through, fields assigned before it stay
                                        // updated.
                                        if (jsonObject.get("tkSet") != null)
                                            dataOfKopch.builder.TK = jsonObject.get("tkSet").getAsFloat();
                                        if (jsonObject.get("tpSet") != null)
                                            dataOfKopch.builder.TP = jsonObject.get("tpSet").getAsFloat();
                                        if (jsonObject.get("type") != null)
                                            dataOfKopch.builder.typeStep = jsonObject.get("type").getAsByte();
                                        // Both "timeToEndSet" and "timeToEnd" write timeToEnd.
                                        // When both keys are present, "timeToEnd" wins because it
                                        // is applied later.
                                        if (jsonObject.get("timeToEndSet") != null)
                                            dataOfKopch.timeToEnd = jsonObject.get("timeToEndSet").getAsString();
                                        if (jsonObject.get("konv") != null)
                                            dataOfKopch.builder.Konv = jsonObject.get("konv").getAsByte();
                                        if (jsonObject.get("par") != null)
                                            dataOfKopch.builder.Par = jsonObject.get("par").getAsByte();
                                        if (jsonObject.get("dim") != null)
                                            dataOfKopch.builder.Dim = jsonObject.get("dim").getAsByte();
                                        if (jsonObject.get("stat") != null)
                                            dataOfKopch.builder.Stat = jsonObject.get("stat").getAsByte();
                                        if (jsonObject.get("prod") != null)
                                            dataOfKopch.builder.Prod = jsonObject.get("prod").getAsByte();
                                        if (jsonObject.get("isHand") != null)
                                            dataOfKopch.isHand = jsonObject.get("isHand").getAsByte();
                                        if (jsonObject.get("isWork") != null)
                                            dataOfKopch.isWork = jsonObject.get("isWork").getAsByte();
                                        if (jsonObject.get("isEnd") != null)
                                            dataOfKopch.isEnd = jsonObject.get("isEnd").getAsByte();
                                        if (jsonObject.get("tkReal") != null)
                                            dataOfKopch.tk = jsonObject.get("tkReal").getAsFloat();
                                        if (jsonObject.get("tpReal") != null)
                                            dataOfKopch.tp = jsonObject.get("tpReal").getAsFloat();
                                        if (jsonObject.get("timeFromStart") != null)
                                            dataOfKopch.timeFromStart = jsonObject.get("timeFromStart").getAsString();
                                        if (jsonObject.get("timeToEnd") != null)
                                            dataOfKopch.timeToEnd = jsonObject.get("timeToEnd").getAsString();
                                        if (jsonObject.get("regim") != null)
                                            dataOfKopch.nameRegim = jsonObject.get("regim").getAsString();
                                        if (jsonObject.get("step") != null)
                                            dataOfKopch.stepStr = jsonObject.get("step").getAsString();
                                        if (jsonObject.get("name") != null)
                                            dataOfKopch.stepStrName = jsonObject.get("name").getAsString();
                                        if (jsonObject.get("isTen") != null)
                                            dataOfKopch.isTen = jsonObject.get("isTen").getAsBoolean();
                                    }
                                } catch (JsonParseException | IllegalStateException ignored) {
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Sends the two setpoints as whole numbers under tkSet and tpSet. The JSON is built and the
     * request enqueued inside runAsyncVoid. With mode set, setMainDataEth sends the same values
     * under other keys.
     */
    public static void setMainData(Activity activity,int tk, int tp) {
        if(mode){
            setMainDataEth(activity, tk, tp);
        }
        else {
            Utils.runAsyncVoid(activity, new Runnable() {
                @Override
                public void run() {
                    JsonObject json = new JsonObject();
                    json.addProperty("tkSet", tk);
                    json.addProperty("tpSet", tp);
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(json.toString(), JSON);
                    Request request = new Request.Builder().url(mainUrl + setMainData).post(body).build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only 200 and 404 produce a toast. Any other status code passes
                            // silently.
                            if (response.code() == 200) {
                                Utils.showToastAsync(activity, "Успех");
                            } else if (response.code() == 404) {
                                Utils.showToastAsync(activity, "Неудача");
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Ends the running program. Locally this is a GET to stopKopch; remotely it is a need_end flag
     * sent through stopKopchEth. Only a 200 reply is acknowledged.
     */
    public static void stopKopch(Activity activity) {
        if(mode){
            stopKopchEth(activity);
        }
        else {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(mainUrl + stopKopchStr).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        Utils.showToastAsync(activity, "Успех");
                    }
                }
            });
        }
    }
    /**
     * Same shape as stopKopch, but for skipStep. The remote variant sends need_skipStep instead.
     */
    public static void skipStep(Activity activity) {
        if(mode){
            skipStepEth(activity);
        }
        else {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(mainUrl + skipStepStr).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        Utils.showToastAsync(activity, "Успех");
                    }
                }
            });
        }
    }
    /**
     * Always a GET to the local address, whatever mode is. Success shows a toast; other codes show
     * nothing.
     */
    public static void ingnition(Activity activity) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(mainUrl + ingnitionStr).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    Utils.showToastAsync(activity, "Успех");
                }
            }
        });
    }
    /**
     * Posts {"status":state} to mainUrl plus url, so url must be a path starting with a slash,
     * such as startParStr or startStatStr. The byte is written as a decimal number: state 1 gives
     * {"status":1} and state -1 gives {"status":-1}. This method uses the local route only.
     */
    public static void startDev(Activity activity, String url, byte state) {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create("{\"status\":" + state + "}", JSON);
        Request request = new Request.Builder().url(mainUrl + url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка\nПопробуйте ещё");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    Utils.showToastAsync(activity, "Успех");
                }
            }
        });
    }
    /**
     * Loads the steps of the current program from the local device, appends them to listSteps,
     * then refreshes and attaches the adapter. listSteps is not cleared first, so the rows are
     * added after whatever it already holds. A network failure or an unparsable body finishes the
     * activity.
     */
    public static void getRealBuilders(Activity activity, ListView list_view, ArrayAdapter adapter, List<Utils.KoptyBuilder> listSteps) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(mainUrl + getRealBuildStr).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                activity.finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    Utils.runAsyncVoid(activity, new Runnable() {
                        @Override
                        public void run() {
                            JsonObject json = null;
                            try {
                                // Here the body is read inside the runnable given to runAsyncVoid,
                                // whereas getModes reads it in the callback itself.
                                json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                            } catch (IOException e) {
                                // An I/O error while reading the body is rethrown wrapped in
                                // RuntimeException rather than shown as a toast.
                                throw new RuntimeException(e);
                            } catch (JsonParseException | IllegalStateException e) {
                                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                                activity.finish();
                                return;
                            }
                            // The reply lists its steps as objects keyed "1" up to the value of
                            // "steps". With steps 3 the loop reads "1", "2" and "3"; with 0 or
                            // less it adds nothing. A missing key makes json.get return null, and
                            // the call on that null throws; no catch here handles it.
                            byte steps = json.get("steps").getAsByte();
                            for (byte i = 1; i <= steps; i++){
                                JsonObject obj = json.get(String.valueOf(i)).getAsJsonObject();
                                Utils.KoptyBuilder build = new Utils.KoptyBuilder();
                                // step is 1-based, matching the JSON key it came from.
                                build.step = i;
                                build.stepStr = obj.get("name").getAsString();
                                build.typeStep = obj.get("type").getAsByte();
                                build.TK = obj.get("TK").getAsInt();
                                build.TP = obj.get("TP").getAsInt();
                                build.minute = obj.get("minute").getAsByte();
                                // The hour is read from the key "houre", and DoModeAPI writes that
                                // same key, so the two must change together.
                                build.hour = obj.get("houre").getAsByte();
                                build.Konv = obj.get("konv").getAsByte();
                                build.Par = obj.get("par").getAsByte();
                                build.Dim = obj.get("dim").getAsByte();
                                build.Stat = obj.get("stat").getAsByte();
                                build.Prod = obj.get("prod").getAsByte();
                                listSteps.add(build);
                            }
                            adapter.notifyDataSetChanged();
                            list_view.setAdapter(adapter);
                        }
                    });
                }
            }
        });
    }
    /**
     * Fetches a map of names to numbers from mainUrl plus url and rebuilds list from it. The list
     * is cleared first, so repeated calls replace its contents rather than extend them.
     */
    public static void getModes(Activity activity,List<DimokMode> list,ListView list_view,ArrayAdapter adapter, String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(mainUrl + url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    assert response.body() != null;
                    String json = response.body().string();
                    Utils.runAsyncVoid(activity, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                list.clear();
                                // Jackson turns the JSON object into a HashMap and maps whole
                                // numbers that fit in an int to Integer, which the cast in the
                                // next line expects. HashMap iteration order is unspecified, so
                                // the list order need not match the reply. Example: {"A":3} adds
                                // one DimokMode built from "A" and 3.
                                HashMap map = new ObjectMapper().readValue(json,HashMap.class);
                                map.forEach((key, value) -> DimokAPI.createMode(list, (String) key, (Integer)value));
                                adapter.notifyDataSetChanged();
                                list_view.setAdapter(adapter);
                            } catch (JsonProcessingException e) {
                                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Wraps one map entry in a DimokMode and appends it to the given list.
     */
    private static void createMode(List<DimokMode> list,String name,Integer step){
        DimokMode mode = new DimokMode(name,step);
        list.add(mode);
    }
    /**
     * Asks the local device to delete the mode with this name. On 200 it shows a toast and
     * schedules runn on the main thread's Looper 500 ms later. Failures and other codes never run
     * runn.
     */
    public static void removeMode(Activity activity,String name, Runnable runn) {
        OkHttpClient client = new OkHttpClient();
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        RequestBody body = RequestBody.create(json.toString(), JSON);
        Request request = new Request.Builder().url(mainUrl+removeModeStr).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    Utils.showToastAsync(activity, "Успех");
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(runn, 500);
                }
            }
        });
    }
    /**
     * Starts a saved mode by posting its name. url chooses which path receives the request, and a
     * 200 reply finishes the activity.
     */
    public static void startMode(Activity activity,DimokMode mode, String url) {
        OkHttpClient client = new OkHttpClient();
        JsonObject json = new JsonObject();
        json.addProperty("name", mode.getName());
        RequestBody body = RequestBody.create(json.toString(), JSON);
        Request request = new Request.Builder().url(mainUrl+url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    Utils.showToastAsync(activity, "Успех");
                    activity.finish();
                }
            }
        });
    }
    /**
     * Serialises a whole program and posts it to mainUrl plus url. The payload holds "steps" as
     * the list size, "name", and one object per step keyed from "1". A two-step list gives keys
     * "1" and "2", the same layout getRealBuilders reads back. Building happens inside
     * runAsyncVoid.
     */
    public static void DoModeAPI(Activity activity,List<Utils.KoptyBuilder> list,String name, String url) {
        Utils.runAsyncVoid(activity, new Runnable() {
            @Override
            public void run() {
                JsonObject json = new JsonObject();
                json.addProperty("steps", list.size());
                json.addProperty("name", name);
                for(int i = 0; i < list.size(); i++){
                    JsonObject obj = new JsonObject();
                    Utils.KoptyBuilder builder = list.get(i);
                    obj.addProperty("name", builder.stepStr);
                    obj.addProperty("type", builder.typeStep);
                    obj.addProperty("TK", builder.TK);
                    obj.addProperty("TP", builder.TP);
                    obj.addProperty("minute", builder.minute);
                    obj.addProperty("houre", builder.hour);
                    obj.addProperty("konv", builder.Konv);
                    obj.addProperty("par", builder.Par);
                    obj.addProperty("dim", builder.Dim);
                    obj.addProperty("stat", builder.Stat);
                    obj.addProperty("prod", builder.Prod);
                    // i + 1 turns the 0-based list index into the 1-based key the device format
                    // uses.
                    json.add(String.valueOf(i+1), obj);
                }
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(json.toString(), JSON);
                Request request = new Request.Builder().url(mainUrl+url).post(body).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.code() == 200){
                            Utils.showToastAsync(activity, "Успех");
                            // The activity finishes only after a successful changeRealBuilders
                            // write. Other paths, such as addModeStr, leave the screen open.
                            if(Objects.equals(url, changeRealBuildStr))
                                activity.finish();
                        }
                        else if(response.code() == 404){
                            // A 404 reply is reported as a refusal to add while cooking is in
                            // progress.
                            Utils.showToastAsync(activity, "Нельзя добавить\nИдет приготовление");
                        }
                    }
                });
            }
        });
    }
    /**
     * Fetches the last stored cooking log and shows the raw body text, unparsed, as the message of
     * a cancelable dialog.
     */
    public static void getLastLog(Activity activity) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(mainUrl+getLastLogStr).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    // The body string is read in the callback and captured by the runnable that
                    // builds the dialog.
                    String bod = response.body().string();
                    Utils.runAsyncVoid(activity, new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setCancelable(true)
                                    .setTitle("Последние сохраненные данные готовки:")
                                    .setMessage(bod)
                                    .setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Both dialog buttons only cancel the dialog.
                                            dialog.cancel();
                                        }
                                    }).setNegativeButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                            ;
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        }
                    });
                }
            }
        });
    }
    /**
     * Works the same way as getLastLog, but requests getDataOfSystem and shows a different title.
     */
    public static void getDataOfSystem(Activity activity) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(mainUrl+getDataOfSystemStr).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    String bod = response.body().string();
                    Utils.runAsyncVoid(activity, new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setCancelable(true)
                                    .setTitle("Параметры системы:")
                                    .setMessage(bod)
                                    .setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).setNegativeButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                            ;
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        }
                    });
                }
            }
        });
    }
    /**
     * Sends a manual-mode command to the local device: TK plus the five values konv, par, dim,
     * stat and prod. TP, the time fields and the step name are not sent.
     */
    public static void doHandMode(Activity activity,Utils.KoptyBuilder builder) {
        JsonObject json = new JsonObject();
        json.addProperty("TK", builder.TK);
        json.addProperty("konv", builder.Konv);
        json.addProperty("par", builder.Par);
        json.addProperty("dim", builder.Dim);
        json.addProperty("stat", builder.Stat);
        json.addProperty("prod", builder.Prod);
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(json.toString(), JSON);
        Request request = new Request.Builder().url(mainUrl + doHandModeStr).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    Utils.showToastAsync(activity, "Успех");
                }
            }
        });
    }
    /**
     * Asks the local device to enter manual mode with a GET. On 200 it shows a toast and hands run
     * to runAsyncVoid; otherwise run is not used.
     */
    public static void startHandMode(Activity activity,Runnable run) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(mainUrl+startHandModeStr).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    Utils.showToastAsync(activity, "Успех");
                    Utils.runAsyncVoid(activity, run);
                }
            }
        });
    }
    /**
     * Leaves manual mode, and a 200 reply finishes the activity. On a network failure the toast
     * asks the user to switch manual mode off on the device itself.
     */
    public static void endHandMode(Activity activity) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(mainUrl+endHandModeStr).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToastAsync(activity, "Ошибка, отключите\nручной режим на системе");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    Utils.showToastAsync(activity, "Успех");
                    activity.finish();
                }
            }
        });
    }
    /**
     * Mutable holder for the latest polled status. Until the first reply it holds the defaults: tk
     * and tp 20, isWork 4, isHand and isEnd 0, empty strings and false. builder holds the
     * setpoints and values from the same reply.
     */
    public static class DATA_OF_KOPCH
    {
        public String nameRegim = "";
        public float tk = 20;
        public float tp = 20;
        public byte isHand = 0;
        /**
         * Both polls also set isWork back to this initial value on their failure paths.
         */
        public byte isWork = 4;
        public byte isEnd = 0;
        public Utils.KoptyBuilder_float builder = new Utils.KoptyBuilder_float();
        public String timeFromStart = "";
        public String timeToEnd = "";
        public String stepStr = "";
        public String stepStrName = "";
        public boolean isTen = false;

        /**
         * Package-private constructor. The shown code creates the instance held in dataOfKopch.
         */
        DATA_OF_KOPCH() {}
    }
    /**
     * Remote poll. It posts {"sn": serialNumber} to the fixed host and copies the reply into
     * dataOfKopch just as the local route does, plus typeDevice and verDev. A transport failure
     * runs runnableERRHTTP. A non-200 code, a JsonParseException or an IllegalStateException runs
     * runnableERR. A fully applied object runs runnableOK, and a JSON null body runs none of them.
     */
    public static void getMainDataEth(Activity activity, Runnable runnableOK, Runnable runnableERR, Runnable runnableERRHTTP){
        OkHttpClient client = new OkHttpClient();
        // The serial number is placed into the JSON text as it is stored: serialNumber "A1" gives
        // {"sn": "A1"}.
        RequestBody body = RequestBody.create("{\"sn\": \"" + serialNumber + "\"}", JSON);
        Request request = new Request.Builder().url(mainHostUrlEthStr + getMainDataStr).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure sets isWork back to 4 before the error Runnable is handed to
                // runAsyncVoid.
                dataOfKopch.isWork = 4;
                Utils.runAsyncVoid(activity, runnableERRHTTP);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    assert response.body() != null;
                    String json = response.body().string();
                    Utils.runAsyncVoid(activity, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(JsonParser.parseString(json).isJsonNull() == false){
                                    JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
                                    if(jsonObject.get("typeDev") != null)
                                        typeDevice =   jsonObject.get("typeDev").getAsString();
                                    if(jsonObject.get("ver") != null)
                                        verDev =   jsonObject.get("ver").getAsString();
                                    if(jsonObject.get("tkSet") != null)
                                        dataOfKopch.builder.TK =    jsonObject.get("tkSet").getAsFloat();
                                    if(jsonObject.get("tpSet") !=null)
                                        dataOfKopch.builder.TP =    jsonObject.get("tpSet").getAsFloat();
                                    if(jsonObject.get("type") !=null)
                                        dataOfKopch.builder.typeStep = jsonObject.get("type").getAsByte();
                                    if(jsonObject.get("timeToEndSet") !=null)
                                        dataOfKopch.timeToEnd =  jsonObject.get("timeToEndSet").getAsString();
                                    if(jsonObject.get("konv") !=null)
                                        dataOfKopch.builder.Konv =  jsonObject.get("konv").getAsByte();
                                    if(jsonObject.get("par") !=null)
                                        dataOfKopch.builder.Par =   jsonObject.get("par").getAsByte();
                                    if(jsonObject.get("dim") !=null)
                                        dataOfKopch.builder.Dim =   jsonObject.get("dim").getAsByte();
                                    if(jsonObject.get("stat") !=null)
                                        dataOfKopch.builder.Stat =  jsonObject.get("stat").getAsByte();
                                    if(jsonObject.get("prod") !=null)
                                        dataOfKopch.builder.Prod =  jsonObject.get("prod").getAsByte();
                                    if(jsonObject.get("isHand") !=null)
                                        dataOfKopch.isHand =    jsonObject.get("isHand").getAsByte();
                                    if(jsonObject.get("isWork") !=null)
                                        dataOfKopch.isWork =    jsonObject.get("isWork").getAsByte();
                                    if(jsonObject.get("isEnd") !=null)
                                        dataOfKopch.isEnd = jsonObject.get("isEnd").getAsByte();
                                    if(jsonObject.get("tkReal") !=null)
                                        dataOfKopch.tk =    jsonObject.get("tkReal").getAsFloat();
                                    if(jsonObject.get("tpReal") !=null)
                                        dataOfKopch.tp =    jsonObject.get("tpReal").getAsFloat();
                                    if(jsonObject.get("timeFromStart") !=null)
                                        dataOfKopch.timeFromStart =  jsonObject.get("timeFromStart").getAsString();
                                    if(jsonObject.get("timeToEnd") !=null)
                                        dataOfKopch.timeToEnd = jsonObject.get("timeToEnd").getAsString();
                                    if(jsonObject.get("regim") !=null)
                                        dataOfKopch.nameRegim =  jsonObject.get("regim").getAsString();
                                    if(jsonObject.get("step") !=null)
                                        dataOfKopch.stepStr =  jsonObject.get("step").getAsString();
                                    if(jsonObject.get("name") !=null)
                                        dataOfKopch.stepStrName =  jsonObject.get("name").getAsString();
                                    if(jsonObject.get("isTen") !=null)
                                        dataOfKopch.isTen = jsonObject.get("isTen").getAsBoolean();
                                    // runnableOK is queued only after every present field has been
                                    // copied, so it sees the whole update.
                                    Utils.runAsyncVoid(activity, runnableOK);
                                }
                            } catch (JsonParseException | IllegalStateException e) {
                                Utils.runAsyncVoid(activity, runnableERR);
                            }
                        }
                    });
                }
                else {
                    // A non-200 reply also sets isWork back to 4, then hands runnableERR to
                    // runAsyncVoid.
                    dataOfKopch.isWork = 4;
                    Utils.runAsyncVoid(activity, runnableERR);
                }
            }
        });
    }
    /**
     * Remote setpoint change. It sends the same tk and tp as setMainData, but under tkNeedSet and
     * tpNeedSet together with sn, to the host's setMainData path.
     */
    public static void setMainDataEth(Activity activity,int tk, int tp){
        Utils.runAsyncVoid(activity, new Runnable() {
            @Override
            public void run() {
                JsonObject json = new JsonObject();
                json.addProperty("sn", serialNumber);
                json.addProperty("tkNeedSet", tk);
                json.addProperty("tpNeedSet", tp);
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(json.toString(), JSON);
                Request request = new Request.Builder().url(mainHostUrlEthStr+setMainData).post(body).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.code() == 200){
                            Utils.showToastAsync(activity, "Успех");
                        }
                        else if(response.code() == 404){
                            Utils.showToastAsync(activity, "Неудача");
                        }
                    }
                });
            }
        });
    }
    /**
     * Remote skip. It posts sn with need_skipStep set to 1 to the setMainData path. The need_ key
     * in the body is the only thing that sets it apart from stopKopchEth and startModeEth, which
     * use the same path.
     */
    public static void skipStepEth(Activity activity){
        Utils.runAsyncVoid(activity, new Runnable() {
            @Override
            public void run() {
                JsonObject json = new JsonObject();
                json.addProperty("sn", serialNumber);
                json.addProperty("need_skipStep", 1);
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(json.toString(), JSON);
                Request request = new Request.Builder().url(mainHostUrlEthStr+setMainData).post(body).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.code() == 200){
                            Utils.showToastAsync(activity, "Успех");
                        }
                        else if(response.code() == 404){
                            Utils.showToastAsync(activity, "Неудача");
                        }
                    }
                });
            }
        });
    }
    /**
     * Remote stop. It sends need_end set to 1 together with sn, using the same path and reply
     * handling as skipStepEth.
     */
    public static void stopKopchEth(Activity activity){
        Utils.runAsyncVoid(activity, new Runnable() {
            @Override
            public void run() {
                JsonObject json = new JsonObject();
                json.addProperty("sn", serialNumber);
                json.addProperty("need_end", 1);
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(json.toString(), JSON);
                Request request = new Request.Builder().url(mainHostUrlEthStr+setMainData).post(body).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.code() == 200){
                            Utils.showToastAsync(activity, "Успех");
                        }
                        else if(response.code() == 404){
                            Utils.showToastAsync(activity, "Неудача");
                        }
                    }
                });
            }
        });
    }
    /**
     * Remote start: need_start carries _mode and need_start_name carries the mode name. The mode
     * flag never routes here; callers call this method directly.
     */
    public static void startModeEth(Activity activity, String nameRegim, int _mode) {
        Utils.runAsyncVoid(activity, new Runnable() {
            @Override
            public void run() {
                JsonObject json = new JsonObject();
                json.addProperty("sn", serialNumber);
                json.addProperty("need_start", _mode);
                json.addProperty("need_start_name", nameRegim);
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(json.toString(), JSON);
                Request request = new Request.Builder().url(mainHostUrlEthStr+setMainData).post(body).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.code() == 200){
                            Utils.showToastAsync(activity, "Успех");
                        }
                        else if(response.code() == 404){
                            Utils.showToastAsync(activity, "Неудача");
                        }
                    }
                });
            }
        });
    }
    /**
     * Checks a serial number and code against the remote host's getConnect path. On 200, runnable
     * is handed to runAsyncVoid before the success toast is shown. A 404 means the host has no
     * record of that device. serialNumber is left untouched, so later Eth calls use sn only if the
     * caller stores it there.
     */
    public static void getConnect(Activity activity, String sn,String code, Runnable runnable) {
        Utils.runAsyncVoid(activity, new Runnable() {
            @Override
            public void run() {
                JsonObject json = new JsonObject();
                json.addProperty("sn", sn);
                json.addProperty("code", code);
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(json.toString(), JSON);
                Request request = new Request.Builder().url(mainHostUrlEthStr+getConnectDataStr).post(body).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Utils.showToastAsync(activity, "Ошибка, возможно что-то с сетью");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.code() == 200){
                            Utils.runAsyncVoid(activity, runnable);
                            Utils.showToastAsync(activity, "Успех");
                        }
                        else if(response.code() == 404){
                            Utils.showToastAsync(activity, "Неудача, такого устройства нет в записях на сервере");
                        }
                    }
                });
            }
        });
    }
}
