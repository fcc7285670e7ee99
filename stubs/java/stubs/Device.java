package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the smokehouse controller (a device: a plain stand-in, not the real firmware).
 * Plain HTTP on port 80 of its address, every path the app calls, answered from a small state
 * that the requests change: the running mode and its step, hand mode and its outputs, the
 * targets, the own modes, the Wi-Fi settings. Temperatures do not change by themselves.
 */
public class Device {
    static final String[] OUTPUTS = {"konv", "par", "dim", "stat", "prod"};

    public final String address, type, ver;
    private final Map<String, JsonObject> standardModes;
    private HttpServer server;

    public int isWork, isEnd, step;
    public boolean hand, boostPar, boostStat;
    public int ignitions;
    public String regim = "", ssid = "", password = "", wifiType = "";
    public JsonObject mode;
    public float tkSet = 25, tpSet = 25, tkReal = 21.5f, tpReal = 20.5f;
    public int[] handOutputs = new int[5];
    public final Map<String, JsonObject> myModes = new LinkedHashMap<>();
    private String lastLog = "Нет сохраненных данных";
    private long startedAt, stepStartedAt;

    Device(String address, String type, String ver, Map<String, JsonObject> standardModes) {
        this.address = address;
        this.type = type;
        this.ver = ver;
        this.standardModes = standardModes;
    }

    synchronized void up() throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void down() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject in = new JsonObject();
        if ("POST".equals(ex.getRequestMethod())) {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
            if (body.isJsonObject()) in = body.getAsJsonObject();
        }
        Object out = answer(ex.getRequestURI().getPath(), in);
        byte[] bytes = out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof JsonObject ? "application/json" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The answer to one request, or null for 404. */
    public synchronized Object answer(String path, JsonObject in) {
        boolean cooking = isWork != 0 && isEnd == 0;
        switch (path) {
            case "/findDimok":
                JsonObject found = new JsonObject();
                found.addProperty("code", address.substring(address.lastIndexOf('.') + 1));
                found.addProperty("type", type);
                found.addProperty("ver", ver);
                return found;
            case "/getMainData":
                return mainData();
            case "/setMainData":
                tkSet = in.get("tkSet").getAsFloat();
                tpSet = in.get("tpSet").getAsFloat();
                if (isWork == 0 && type.equals("therm")) start("", null);
                return "";
            case "/stopKopch":
                if (isWork == 0) return null;
                finish("остановлен");
                return "";
            case "/skipStep":
                if (mode == null || isEnd == 1) return null;
                if (++step > mode.get("steps").getAsInt()) {
                    step--;
                    isEnd = 1;
                    log("завершен");
                }
                stepStartedAt = System.currentTimeMillis();
                return "";
            case "/ingnition":
                ignitions++;
                return "";
            case "/startPar":
                boostPar = in.get("status").getAsInt() == 0;
                return "";
            case "/startStat":
                boostStat = in.get("status").getAsInt() == 0;
                return "";
            case "/startHandMode":
                if (!hand) startedAt = System.currentTimeMillis();
                hand = true;
                return "";
            case "/endHandMode":
                hand = false;
                handOutputs = new int[5];
                return "";
            case "/doHandMode":
                if (!hand) return null;
                tkSet = in.get("TK").getAsFloat();
                for (int i = 0; i < OUTPUTS.length; i++) handOutputs[i] = in.get(OUTPUTS[i]).getAsInt();
                return "";
            case "/getRealBuilders":
                return mode;
            case "/changeRealBuilders":
                if (mode == null) return null;
                in.addProperty("name", regim);
                mode = in;
                step = Math.min(step, mode.get("steps").getAsInt());
                return "";
            case "/addMode":
                if (cooking) return null;
                myModes.put(in.get("name").getAsString(), in);
                return "";
            case "/getStandartModes":
                return counts(standardModes);
            case "/getMyModes":
                return counts(myModes);
            case "/startStandartMode":
            case "/startMyMode":
                String name = in.get("name").getAsString();
                JsonObject chosen = (path.equals("/startMyMode") ? myModes : standardModes).get(name);
                if (chosen == null || cooking) return null;
                start(name, chosen.deepCopy());
                return "";
            case "/removeMode":
                return myModes.remove(in.get("name").getAsString()) == null ? null : "";
            case "/setWiFi":
                if (cooking) return null;
                ssid = in.get("ssid").getAsString();
                password = in.get("password").getAsString();
                wifiType = in.get("type").getAsString();
                return "";
            case "/getLastLog":
                return lastLog;
            case "/getDataOfSystem":
                return "Тип: " + type + "\nВерсия: " + ver + "\nАдрес: " + address
                        + "\nWi-Fi: " + (ssid.isEmpty() ? "не настроен" : ssid + (wifiType.equals("1") ? " (прием)" : " (раздача)"));
            default:
                return null;
        }
    }

    private void start(String name, JsonObject steps) {
        regim = name;
        mode = steps;
        step = 1;
        isWork = 1;
        isEnd = 0;
        hand = false;
        startedAt = stepStartedAt = System.currentTimeMillis();
    }

    private void finish(String how) {
        log(how);
        isWork = 0;
        isEnd = 0;
        mode = null;
        regim = "";
        boostPar = boostStat = false;
    }

    private void log(String how) {
        lastLog = "Режим: " + regim + " " + how + "\nЭтап: " + step + "\nВремя работы: " + clock(System.currentTimeMillis() - startedAt);
    }

    private JsonObject mainData() {
        JsonObject data = new JsonObject();
        JsonObject current = mode == null ? null : mode.getAsJsonObject(String.valueOf(step));
        data.addProperty("isWork", isWork);
        data.addProperty("isEnd", isEnd);
        data.addProperty("isHand", hand ? 1 : 0);
        data.addProperty("tkReal", tkReal);
        data.addProperty("tpReal", tpReal);
        data.addProperty("isTen", isWork != 0 && tkReal < tkSet);
        data.addProperty("regim", regim);
        data.addProperty("timeFromStart", isWork == 0 && !hand ? "" : clock(System.currentTimeMillis() - startedAt));
        for (int i = 0; i < OUTPUTS.length; i++) {
            int on = hand ? handOutputs[i] : current == null ? 0 : current.get(OUTPUTS[i]).getAsInt();
            if ((i == 1 && boostPar) || (i == 3 && boostStat)) on = 1;
            data.addProperty(OUTPUTS[i], on);
        }
        if (current == null || hand) {
            data.addProperty("tkSet", tkSet);
            data.addProperty("tpSet", tpSet);
            return data;
        }
        long length = (current.get("houre").getAsInt() * 60L + current.get("minute").getAsInt()) * 60000;
        data.addProperty("tkSet", current.get("TK").getAsFloat());
        data.addProperty("tpSet", current.get("TP").getAsFloat());
        data.addProperty("type", current.get("type").getAsInt());
        data.addProperty("step", String.valueOf(step));
        data.addProperty("name", current.get("name").getAsString());
        // the minutes left, counted up, as a countdown shows them
        data.addProperty("timeToEnd", clock(Math.max(0, length - (System.currentTimeMillis() - stepStartedAt)) + 59999));
        return data;
    }

    private static JsonObject counts(Map<String, JsonObject> modes) {
        JsonObject out = new JsonObject();
        modes.forEach((name, mode) -> out.addProperty(name, mode.get("steps").getAsInt()));
        return out;
    }

    private static String clock(long millis) {
        long minutes = millis / 60000;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
