/*
 * Sends requests to the app's backend through OkHttp and reports each result through a two-method
 * callback. share and like post a signed multipart form, while fetchDetail builds a signed GET
 * query string. All three add a millisecond timestamp, sign the parameters with SignUtils using
 * the static context, and hand the request to request or post. Those two enqueue the call and
 * judge the reply by its JSON body; anything else, a parse error or a network failure goes to
 * onError. The static context must be set before any signing.
 */
package app.media2;

import android.content.Context;

import com.obvevex.model.mini.base.AppConfig;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FormworkApi {

    /**
     * Holds only the most recently started call; starting another call replaces it, so
     * cancelRequest reaches only the latest one.
     */
    private static Call call;
    public static Context context;

    public static void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
    }

    public static void request(String url, final Callback callback) {
        call = createClient().newCall(new Request.Builder().url(url).get().build());
        // enqueue delivers this callback on an OkHttp worker thread, so callers must switch to the
        // main thread before touching views.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as a string; the HTTP status is not checked, and only the
                // JSON content decides the outcome.
                String content = response.body().string();

                try {
                    JSONObject object = new JSONObject(content);
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        callback.onSuccess(content);
                    } else {
                        // A plain Exception with no message marks a reply whose code is not "0".
                        Exception e = new Exception();
                        callback.onError(e);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }
        });
    }

    public static void post(String url, RequestBody body, final Callback callback) {
        call = createClient().newCall(new Request.Builder().url(url).post(body).build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();

                try {
                    JSONObject object = new JSONObject(content);
                    String msg = object.getString("msg");

                    if (msg.equals("OK")) {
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
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }
        });
    }

    public static void share(String id, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Date todayTS = new Date();
        Map<String, String> data = new HashMap<String, String>();
        String timestamp = String.valueOf(todayTS.getTime());

        data.put("args.ts", timestamp);
        data.put("id", id);

        // The signature is computed before _sign is added, so it covers only args.ts and id.
        String sign = SignUtils.sign(context, data);
        data.put("_sign", sign);

        for (String key: data.keySet()) {
            // Fields are added in HashMap iteration order, which is not fixed.
            builder.addFormDataPart(key, data.get(key));
        }

        MultipartBody body = builder.build();
        post(AppConfig.baseUrl + "/share/formwork", body, callback);
    }

    public static void fetchDetail(String id, final Callback callback) {
        Map<String, String> data = new HashMap<String, String>();
        Date todayTS = new Date();
        String ts = String.valueOf(todayTS.getTime());

        data.put("args.ts", ts);
        // Unlike in share and like, the id key here is args.id.
        data.put("args.id", id);
        String sign = SignUtils.sign(context, data);

        data.put("_sign", sign);
        StringBuilder builder = new StringBuilder(AppConfig.baseUrl + "/formwork/detail?");

        // Each pair is followed by "&", giving for example
        // .../formwork/detail?args.ts=<ts>&args.id=<id>&_sign=<sign>&, with the pairs in HashMap
        // order.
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

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Date todayTS = new Date();
        Map<String, String> data = new HashMap<String, String>();
        String timestamp = String.valueOf(todayTS.getTime());

        data.put("args.ts", timestamp);
        data.put("id", id);

        String sign = SignUtils.sign(context, data);
        data.put("_sign", sign);

        for (String key: data.keySet()) {
            builder.addFormDataPart(key, data.get(key));
        }

        MultipartBody body = builder.build();
        post(AppConfig.baseUrl + "/like/formwork", body, callback);
    }

    /**
     * A fresh client is made per call. The copy built with zero timeouts is dropped, so OkHttp's
     * default timeouts apply.
     */
    private static OkHttpClient createClient()
    {
        OkHttpClient client = new OkHttpClient();
        client.newBuilder().connectTimeout(0, TimeUnit.MILLISECONDS).
                readTimeout(0, TimeUnit.MILLISECONDS).
                writeTimeout(0, TimeUnit.MILLISECONDS).build();
        return client;
    }

    /**
     * Both methods are called from OkHttp's callbacks, not on the main thread.
     */
    public interface Callback {
        public void onSuccess(String content);
        public void onError(Exception error);
    }
}
