/*
 * Sends one HTTP call per method invocation through OkHttp and reports its lifecycle to an
 * HttpResponseListener on the Android main thread. The constructor builds a client with 30-second
 * timeouts and a RetryInterceptor, and gives the instance an id. get() turns the map into a query
 * string, post() sends the map as encrypted JSON, and both hand the built Request to call().
 * call() fires onStart on the caller's thread and enqueues the request. From OkHttp's worker
 * thread it then posts either onSucceed or onFailed, followed by onFinish, to the main-thread
 * handler.
 */
package com.milero.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class HttpRequest {

    /**
     * Shared by all instances and incremented by each constructor, so the first instance gets id
     * 1, the second 2, and so on.
     */
    public static int counter = 0;

    private static final MediaType JSON_MEDIATYPE = MediaType.parse("application/json; charset=utf-8");


    private OkHttpClient client;
    private HttpResponseListener responseListener;

    private int requestTimeout = 30;
    private int connectTimeout = 30;

    /**
     * Id passed to every listener callback except the transport-failure onFailed, which sends -1
     * instead.
     */
    private int what = 0;

    /**
     * Bound to the main looper so listener callbacks run on the UI thread, whichever thread OkHttp
     * delivers results on.
     */
    Handler handler = new Handler(Looper.getMainLooper());


    public HttpRequest(HttpResponseListener httpResponseListener) {

        responseListener = httpResponseListener;

        // These retries come on top of OkHttp's own retryOnConnectionFailure set below; what the
        // count and interval mean is up to RetryInterceptor.
        RetryInterceptor retryInterceptor = new RetryInterceptor.Builder()
                .executionCount(3)
                .retryInterval(500)
                .build();

        client = new OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(requestTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(retryInterceptor)
                .connectionPool(new ConnectionPool())
                .build();

        what = ++counter;

    }


    public void get(String url, Map<String, Object> body) {
        this.get(url, body, "");
    }


    /**
     * Values are appended in their toString form, so a null value becomes the text null, and pairs
     * follow the map's iteration order.
     */
    public void get(String url, Map<String, Object> body, String tag) {

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?");
        Set<Map.Entry<String, Object>> entries = body.entrySet();
        for (Map.Entry<String, Object> entry : entries) {

            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        // Drops the trailing separator: {a=1, b=2} builds url?a=1&b=2&, which is trimmed to
        // url?a=1&b=2, while an empty map builds url? and is trimmed back to url.
        String newUrl = sb.substring(0, sb.length() - 1);
        Request request = new Request.Builder().get()
                .url(newUrl)
                .tag(tag)
                .build();

        call(request);
    }


    /**
     *
     * @param url   请求地址
     * @param map   请求参数
     */
    public void post(String url, Map<String, Object> map) {
        this.post(url, map, "");
    }

    /**
     * The tag is attached to the Request and later handed back as the apitype argument of
     * onSucceed.
     */
    public void post(String url, Map<String, Object> map, String tag) {
        LogUtil.d("--------------------" + map.get("apitype"));

        JSONObject jsonObject = new JSONObject(map);

        LogUtil.d(jsonObject.toString());

        // The whole JSON text goes through Utils.encrypt and is sent as the body, labelled
        // application/json.
        RequestBody formBody = RequestBody.create(JSON_MEDIATYPE, (Utils.encrypt("YOUR_ENCRYPT_KEY", jsonObject.toString())));

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .tag(tag)
                .build();

        call(request);
    }

    /**
     *
     * @param request 请求信息
     */
    private void call(Request request) {

        // Runs synchronously on the calling thread, before the request is queued.
        responseListener.onStart(what);

        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("request fail");

                // Transport failures report -1 rather than this instance's id.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onFailed(-1, "网络异常");
                        responseListener.onFinish(what);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {




                // string() reads and closes the body; it can only be consumed once. A read that
                // fails takes the failure path.
                final String res;
                try {
                    res = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }

                LogUtil.d(res);

                // Success requires a 2xx status and a readable body; any other status goes to
                // onFailed with this instance's id.
                if (res != null && response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions thrown by the listener, including its own parsing of res,
                            // are caught here so that onFinish still runs and the wait dialog is
                            // dismissed.
                            try {
                                responseListener.onSucceed(what, "" + call.request().tag(), res);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            responseListener.onFinish(what);

                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onFailed(what, "请求失败");
                            responseListener.onFinish(what);
                        }
                    });
                }
            }
        });

    }


    class ResponseCallback implements Callback{

        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

        }
    }

}
