// Stand-in for the template server (the real one can't be had): a small HTTP server on 127.0.0.1
// that answers the app's template calls from the template data kept beside this file
// (stubs/formwork/<id>.json), keeps the like and share counts in memory and checks each call's
// _sign with app.media2.SignUtils and the app's package name.
//   GET  /formwork/detail?args.id=..&args.ts=..&_sign=..  {"code":0,"msg":"OK","data":{template}}
//   POST /like/formwork, /share/formwork (multipart id, args.ts, _sign)  {"code":0,"msg":"OK",...}
// A wrong _sign gives code 1, an unknown id code 2. A relative epUrl in the data is answered as an
// address on this server. More routes: addRoute(path, handler).
package formwork;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media2.SignUtils;

public class TemplateServer {
    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);
    private final File dataDir;
    private final String signKey;
    private final HttpServer server;
    private final Map<String, long[]> counts = new HashMap<>();

    /**
     * @param dataDir the folder with the templates' data, e.g. new File("stubs/formwork")
     * @param signKey the package name that the app signs with
     */
    public TemplateServer(File dataDir, String signKey) throws IOException {
        this.dataDir = dataDir;
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/formwork/detail", exchange -> answer(exchange, detail(query(exchange))));
        server.createContext("/like/formwork", exchange -> answer(exchange, count(form(exchange), 0)));
        server.createContext("/share/formwork", exchange -> answer(exchange, count(form(exchange), 1)));
        server.createContext("/template/", new TemplateZip(dataDir));
    }

    public TemplateServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address for AppConfig.baseUrl, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves another path (and those below it) with the given handler. */
    public void addRoute(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public synchronized long likes(String id) {
        return counts.containsKey(id) ? counts.get(id)[0] : 0;
    }

    public synchronized long shares(String id) {
        return counts.containsKey(id) ? counts.get(id)[1] : 0;
    }

    private synchronized JsonObject detail(Map<String, String> fields) throws IOException {
        JsonObject error = check(fields, fields.get("args.id"));
        if (error != null) {
            return error;
        }
        String id = fields.get("args.id");
        JsonObject template = template(id);
        long[] count = counts(id, template);
        template.addProperty("likeRecord", count[0]);
        template.addProperty("shareRecord", count[1]);
        if (template.has("epUrl") && template.get("epUrl").getAsString().startsWith("/")) {
            template.addProperty("epUrl", baseUrl() + template.get("epUrl").getAsString());
        }
        JsonObject answer = result(0, "OK");
        answer.add("data", template);
        return answer;
    }

    private synchronized JsonObject count(Map<String, String> fields, int which) throws IOException {
        String id = fields.get("id");
        JsonObject error = check(fields, id);
        if (error != null) {
            return error;
        }
        long[] count = counts(id, template(id));
        count[which]++;
        JsonObject answer = result(0, "OK");
        JsonObject data = new JsonObject();
        data.addProperty(which == 0 ? "likeRecord" : "shareRecord", count[which]);
        answer.add("data", data);
        return answer;
    }

    /** The error answer for a wrong signature or an unknown template, or null. */
    private JsonObject check(Map<String, String> fields, String id) {
        Map<String, String> signed = new HashMap<>(fields);
        String sign = signed.remove("_sign");
        if (sign == null || !sign.equals(SignUtils.sign(signKey, signed))) {
            return result(1, "sign error");
        }
        if (id == null || !id.matches("\\d+") || !new File(dataDir, id + ".json").isFile()) {
            return result(2, "no such template");
        }
        return null;
    }

    private JsonObject template(String id) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, id + ".json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private long[] counts(String id, JsonObject template) {
        long[] count = counts.get(id);
        if (count == null) {
            count = new long[]{template.get("likeRecord").getAsLong(), template.get("shareRecord").getAsLong()};
            counts.put(id, count);
        }
        return count;
    }

    private static JsonObject result(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return fields;
    }

    /** The fields of a multipart/form-data body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = PART.matcher(body);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        return fields;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
