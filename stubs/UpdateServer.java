/*
 * Stand-in for the SDK's update server (https://service.example/update.php), which can't be had here.
 * Run: java stubs/UpdateServer.java [port] [release file]   (defaults: 8765, stubs/release.properties)
 * It listens on 127.0.0.1 and is reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort); having no
 * certificate for service.example, it gets the SDK's https:// requests as http:// (see src/test/.../example/https).
 * A POST with do=update is answered from the release file: isUpdate is 1 only when its sdkVersionName is
 * newer than the posted version (dotted numbers compared as numbers). Any other "do" gets ret 1 and a msg.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UpdateServer {
    static final String[] RELEASE_KEYS = {"sdkVersionName", "updateType", "updateTip", "downloadPath", "downloadType"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String releaseFile = args.length > 1 ? args[1] : "stubs/release.properties";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String answer;
            if (!"update".equals(form.get("do"))) {
                answer = "{\"ret\":1,\"msg\":\"unknown do\"}";
            } else {
                Properties release = new Properties();
                try (Reader reader = Files.newBufferedReader(Paths.get(releaseFile), StandardCharsets.UTF_8)) {
                    release.load(reader);
                }
                boolean newer = compare(release.getProperty("sdkVersionName", "0"), form.getOrDefault("version", "0")) > 0;
                StringBuilder json = new StringBuilder("{\"ret\":0,\"msg\":\"ok\",\"isUpdate\":" + (newer ? 1 : 0));
                for (String key : RELEASE_KEYS) {
                    String value = release.getProperty(key, "").replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
                    json.append(",\"").append(key).append("\":\"").append(value).append('"');
                }
                answer = json.append('}').toString();
            }
            System.out.println(form + " -> " + answer);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("update server stand-in on 127.0.0.1:" + port + ", release from " + releaseFile);
    }

    /* Dotted version numbers, compared part by part as numbers; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
