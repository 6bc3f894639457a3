/*
 * Checks that SignUtils.sign depends on the field values and the key but not on the order in which
 * the fields were put.
 */
package app.media2;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SignUtilsTest {

    private static Map<String, String> fields(String... pairs) {
        // LinkedHashMap keeps insertion order, so the calls really pass the fields in different
        // orders; an odd number of arguments fails on pairs[i + 1].
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        return fields;
    }

    @Test
    public void signatureIgnoresFieldOrderButNotValuesOrKey() {
        String sign = SignUtils.sign("app", fields("args.ts", "1700000000000", "id", "1464"));
        assertEquals(32, sign.length());
        assertEquals(sign, SignUtils.sign("app", fields("id", "1464", "args.ts", "1700000000000")));
        assertNotEquals(sign, SignUtils.sign("app", fields("args.ts", "1700000000000", "id", "1465")));
        assertNotEquals(sign, SignUtils.sign("other", fields("args.ts", "1700000000000", "id", "1464")));
    }
}
