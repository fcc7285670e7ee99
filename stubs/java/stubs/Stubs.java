package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the app's peers on this machine, in-process: the devices of stubs/data/devices.txt
 * (Device), the maker's cloud on api.smokehouse-remote.example (Cloud), and the update server on
 * updates.example, a plain stand-in that serves the news.json files under stubs/news. The JVM
 * reaches those names through stubs/hosts, and trusts the key pair that the build generates.
 */
public class Stubs {
    public static final List<Device> devices = new ArrayList<>();
    private static HttpsServer cloud, updates;

    /** Brings every stand-in up and every device back to its first state. */
    public static synchronized void start() throws Exception {
        Map<String, JsonObject> standardModes = new LinkedHashMap<>();
        JsonObject modes = JsonParser.parseString(Files.readString(Paths.get("stubs/data/standard-modes.json"))).getAsJsonObject();
        for (String name : modes.keySet()) standardModes.put(name, modes.getAsJsonObject(name));
        for (Device device : devices) device.down();
        devices.clear();
        Map<String, Object[]> pairs = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/data/devices.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 5 || f[0].startsWith("#")) continue;
            Device device = new Device(f[0], f[1], f[2], standardModes);
            device.up();
            devices.add(device);
            pairs.put(f[3], new Object[]{f[4], device});
        }
        stopCloud();
        cloud = https("api.smokehouse-remote.example");
        cloud.createContext("/", new Cloud(pairs)::handle);
        cloud.start();
        if (updates == null) {
            updates = https("updates.example");
            updates.createContext("/", ex -> {
                Path file = Paths.get("stubs/news", ex.getRequestURI().getPath()).normalize();
                byte[] bytes = file.startsWith("stubs/news") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                if (bytes != null) ex.getResponseBody().write(bytes);
                ex.close();
            });
            updates.start();
        }
    }

    public static synchronized void stopCloud() {
        if (cloud != null) cloud.stop(0);
        cloud = null;
    }

    public static Device device(String type) {
        for (Device device : devices) if (device.type.equals(type)) return device;
        return null;
    }

    /** HTTPS on port 443 of the address that stubs/hosts gives the name. */
    private static HttpsServer https(String name) throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(name, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }
}
