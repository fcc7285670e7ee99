package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the maker's cloud (a server that commands other machines: a plain stand-in).
 * Pairs a serial number and its pairing code with a device, and relays the app's requests by
 * serial number to that device over its plain HTTP.
 */
public class Cloud {
    /** serial number -> {pairing code, device} */
    private final Map<String, Object[]> pairs;

    Cloud(Map<String, Object[]> pairs) {
        this.pairs = pairs;
    }

    void handle(HttpExchange ex) throws IOException {
        JsonObject in = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        Object[] pair = pairs.get(in.get("sn").getAsString());
        int code = 404;
        String out = "";
        if (pair != null) {
            Device device = (Device) pair[1];
            String base = "http://" + device.address;
            try {
                switch (ex.getRequestURI().getPath()) {
                    case "/getConnect":
                        if (pair[0].equals(in.get("code").getAsString())) code = 200;
                        break;
                    case "/getMainData":
                        JsonObject data = JsonParser.parseString(relay(base + "/getMainData", null)).getAsJsonObject();
                        JsonObject found = JsonParser.parseString(relay(base + "/findDimok", null)).getAsJsonObject();
                        data.add("typeDev", found.get("type"));
                        data.add("ver", found.get("ver"));
                        out = data.toString();
                        code = 200;
                        break;
                    case "/setMainData":
                        set(base, in);
                        code = 200;
                        break;
                }
            } catch (IOException deviceAway) {
                code = 404;
            }
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** One /setMainData carries one command: new targets, skip step, end, or start a mode. */
    private static void set(String base, JsonObject in) throws IOException {
        if (in.has("tkNeedSet")) {
            JsonObject targets = new JsonObject();
            targets.add("tkSet", in.get("tkNeedSet"));
            targets.add("tpSet", in.get("tpNeedSet"));
            relay(base + "/setMainData", targets.toString());
        } else if (in.has("need_skipStep")) {
            relay(base + "/skipStep", null);
        } else if (in.has("need_end")) {
            relay(base + "/stopKopch", null);
        } else if (in.has("need_start")) {
            JsonObject name = new JsonObject();
            name.add("name", in.get("need_start_name"));
            relay(base + (in.get("need_start").getAsInt() == 1 ? "/startStandartMode" : "/startMyMode"), name.toString());
        } else {
            throw new IOException("no command");
        }
    }

    /** GET, or POST of a JSON body; the device's answer, or IOException when it has none. */
    private static String relay(String url, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(2000);
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = con.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (con.getResponseCode() != 200) throw new IOException(url + ": " + con.getResponseCode());
        try (InputStream is = con.getInputStream()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
