package app.media2;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request's fields for the template server: the lower-case hex MD5 of the fields sorted by
 * name as "name=value&", followed by "key=" and the app's package name. Sorting makes the
 * signature the same whatever order the fields come in.
 */
public class SignUtils {

    public static String sign(Context context, Map<String, String> fields) {
        return sign(context.getPackageName(), fields);
    }

    public static String sign(String key, Map<String, String> fields) {
        StringBuilder plain = new StringBuilder();
        // TreeMap sorts names by String order, so upper case comes before lower. A null name
        // throws, and a null value is written as "null".
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            plain.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        plain.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff stops bytes above 127 from printing as negative. %02x pads each to two
                // digits, giving 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
