// Stand-in for the template server's zips (part of the template server stand-in): serves
// /template/<id>.zip, packed on each request from the folder stubs/formwork/<id>/ and encrypted
// (AES) with the password that the app derives from the template's id and short code
// (MediaUtils.buildKey). Hooked into TemplateServer as its /template/ route.
package formwork;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.media2.MediaUtils;

public class TemplateZip implements HttpHandler {
    private final File dataDir;

    /** @param dataDir the folder with the templates' data, e.g. new File("stubs/formwork") */
    public TemplateZip(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        String id = name.replaceFirst("\\.zip$", "");
        File folder = new File(dataDir, id);
        File detail = new File(dataDir, id + ".json");
        if (!name.endsWith(".zip") || !id.matches("\\d+") || !folder.isDirectory() || !detail.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject template = JsonParser.parseString(new String(Files.readAllBytes(detail.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        String password = MediaUtils.buildKey(template.get("id").getAsString(), template.get("shortCode").getAsString());
        byte[] zip = pack(folder, password);
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, zip.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(zip);
        }
    }

    /** The folder's files, paths relative to it, in a zip encrypted with the password. */
    static byte[] pack(File folder, String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, password.toCharArray())) {
            add(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                add(zip, file, prefix + file.getName() + "/");
                continue;
            }
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip(prefix + file.getName());
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            zip.putNextEntry(parameters);
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
    }
}
