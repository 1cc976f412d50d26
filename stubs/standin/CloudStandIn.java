package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cloud server (not rebuilt here). POST BASE/loginapp records the TV and answers
 * {"result":1}, or {"result":0} without dev_id. POST BASE/appversion answers the version record when the
 * latest version of the posted app_type is newer than the posted version, else {}; the record's
 * download URL serves the APK given.
 * Arguments: [host=127.0.0.1] [port=8081] [base=/RCloud/] [version.3=1.1.0] [version.5=...]
 * [content=...] [date=...] [necessity=1] [apk=FILE]
 */
public class CloudStandIn {
    public static void main(String[] args) throws Exception {
        Map<String, String> settings = new HashMap<>(Map.of("host", "127.0.0.1", "port", "8081", "base", "/RCloud/",
                "content", "新版本", "date", "", "necessity", "1"));
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            settings.put(pair[0], pair.length == 2 ? pair[1] : "");
        }
        String base = settings.get("base");
        String apkPath = base + "apk/RayTVRelease.apk";
        Map<String, Map<String, String>> tvs = new LinkedHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(settings.get("host"), Integer.parseInt(settings.get("port"))), 0);
        server.createContext(base + "loginapp", exchange -> {
            Map<String, String> form = form(exchange);
            String devId = form.getOrDefault("dev_id", "");
            if (!devId.isEmpty()) {
                tvs.put(devId, form);
            }
            System.out.println("cloud: loginapp " + form + (devId.isEmpty() ? " refused" : ", TVs: " + tvs.keySet()));
            answer(exchange, "{\"result\":" + (devId.isEmpty() ? 0 : 1) + "}");
        });
        server.createContext(base + "appversion", exchange -> {
            Map<String, String> form = form(exchange);
            String latest = settings.get("version." + form.get("app_type"));
            String body = "{}";
            if (latest != null && newer(latest, form.getOrDefault("version", ""))) {
                body = "{\"result\":{\"version_no\":" + quote(latest) + ",\"version_update_content\":" + quote(settings.get("content"))
                        + ",\"version_time\":" + quote(settings.get("date")) + ",\"version_necessity\":" + Integer.parseInt(settings.get("necessity"))
                        + ",\"version_download_url\":" + quote("http://" + settings.get("host") + ":" + settings.get("port") + apkPath) + "}}";
            }
            System.out.println("cloud: appversion " + form + " -> " + body);
            answer(exchange, body);
        });
        server.createContext(apkPath, exchange -> {
            String apk = settings.get("apk");
            byte[] body = apk == null ? null : Files.readAllBytes(new File(apk).toPath());
            System.out.println("cloud: " + exchange.getRequestMethod() + " " + apkPath + (body == null ? " 404" : " 200"));
            BoxStandIn.reply(exchange, body);
        });
        server.start();
        System.out.println("cloud: listening on http://" + settings.get("host") + ":" + settings.get("port") + base);
    }

    /** Whether dotted version a is newer than b, part by part as numbers. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

    private static int number(String part) {
        return part.matches("\\d+") ? Integer.parseInt(part) : 0;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        BoxStandIn.reply(exchange, bytes);
    }
}
