package app.media2;

import android.content.Context;

import com.obvevex.model.mini.base.AppConfig;

import f.a0;
import f.b0;
import f.e_2;
import f.f_2;
import f.v;
import f.w;
import f.z;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the template endpoints; the last started request is kept in a static field so
 * it can be cancelled.
 */
public class FormworkApi {

    private static e_2 call;
    private static Context context;

    /**
     * Cancels only the most recent call; each request or post overwrites the field, so earlier
     * calls cannot be cancelled from here.
     */
    public static void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Success means the JSON has "code" equal to the string "0"; any other value gives onError
     * with an empty Exception.
     */
    public static void request(String url, final Callback callback) {
        call = createClient().H(new z.a_2().h(url).b().a());
        call.G(new f_2() {
            @Override
            public void a(e_2 call, b0 response) throws IOException {
                // The callback runs on the client's worker thread, not the main thread, so callers
                // must switch threads before touching views.
                String content = response.a().h();

                try {
                    JSONObject object = new JSONObject(content);
                    // getString throws JSONException when "code" is missing, which is reported
                    // through onError like a parse failure.
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        callback.onSuccess(content);
                    } else {
                        Exception e = new Exception();
                        callback.onError(e);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            @Override
            public void b(e_2 call, IOException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Unlike request, success here is decided by the "msg" field equal to "OK", not by "code".
     */
    public static void post(String url, a0 body, final Callback callback) {
        call = createClient().H(new z.a_2().h(url).f(body).a());
        call.G(new f_2() {
            @Override
            public void a(e_2 call, b0 response) throws IOException {
                String content = response.a().h();

                try {
                    JSONObject object = new JSONObject(content);
                    String code = object.getString("msg");

                    if (code.equals("OK")) {
                        callback.onSuccess(content);
                    } else {
                        Exception e = new Exception();
                        callback.onError(e);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            @Override
            public void b(e_2 call, IOException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Builds a signed multipart form with the timestamp and id, then posts it to the share
     * endpoint.
     */
    public static void share(String id, Callback callback) {
        v.a_2 builder = new v.a_2().d(v.e);

        Date todayTS = new Date();
        Map<String, String> data = new HashMap<String, String>();
        String timestamp = String.valueOf(todayTS.getTime());

        data.put("args.ts", timestamp);
        data.put("id", id);

        // The signature covers only args.ts and id; _sign is added afterwards so it is not part of
        // its own input.
        String sign = SignUtils.sign(context, data);
        data.put("_sign", sign);

        // HashMap order is unspecified, so parts go out in arbitrary order; the signature must not
        // depend on field order.
        for (String key: data.keySet()) {
            builder.a(key, data.get(key));
        }

        v body = builder.c();
        post(AppConfig.baseUrl + "/share/formwork", body, callback);
    }

    /**
     * Same signing as share, but the fields go into a GET query string and the id key is
     * "args.id".
     */
    public static void fetchDetail(String id, final Callback callback) {
        Map<String, String> data = new HashMap<String, String>();
        Date todayTS = new Date();
        String ts = String.valueOf(todayTS.getTime());

        data.put("args.ts", ts);
        data.put("args.id", id);
        String sign = SignUtils.sign(context, data);

        data.put("_sign", sign);
        StringBuilder builder = new StringBuilder(AppConfig.baseUrl + "/formwork/detail?");

        // Values are appended without URL encoding, and the loop leaves a trailing "&" on the URL.
        for (String key: data.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(data.get(key));
            builder.append("&");
        }
        String url = builder.toString();

        request(url, callback);
    }

    public static void like(String id, final Callback callback) {

        v.a_2 builder = new v.a_2().d(v.e);

        Date todayTS = new Date();
        Map<String, String> data = new HashMap<String, String>();
        String timestamp = String.valueOf(todayTS.getTime());

        data.put("args.ts", timestamp);
        data.put("id", id);

        String sign = SignUtils.sign(context, data);
        data.put("_sign", sign);

        for (String key: data.keySet()) {
            builder.a(key, data.get(key));
        }

        v body = builder.c();
        post(AppConfig.baseUrl + "/like/formwork", body, callback);
    }

    /**
     * A fresh client is built per call; zero for every timeout means no timeout applies.
     */
    private static w createClient()
    {
        w client = new w();
        client.D().b(0, TimeUnit.MILLISECONDS).
                c(0, TimeUnit.MILLISECONDS).
                d(0, TimeUnit.MILLISECONDS).a();
        return client;
    }

    public interface Callback {
        public void onSuccess(String content);
        public void onError(Exception error);
    }
}
