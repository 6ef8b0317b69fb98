/*
 * Sends one HTTP request per execute() call through a shared OkHttp client and hands the body text
 * to a ResponseCallback with the builder's tag. When a context is given, it must be an Activity: a
 * loading dialog is shown on its UI thread, and the listener call and dialog dismissal are moved
 * there too. Without a context, the listener runs on OkHttp's callback thread and no dialog is
 * shown. Successful bodies can be cached by URL in AppUtils.responseCache, and later calls for
 * that URL answer from the cache without any network call.
 */
package plus.stream.footballtip.network;

import android.app.Activity;
import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.widget.dialog.LoadingDialog;

public class Request {
    /**
     * One client serves every Request, so all calls share its connection pool and 30-second
     * connect and read timeouts.
     */
    private static final OkHttpClient client =
            new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private RequestBuilder builder;
    /**
     * Set by the UI-thread runnable and read by the later success or failure runnable, which
     * dismisses it.
     */
    private LoadingDialog progressDialog;

    public Request(RequestBuilder builder) {
        this.builder = builder;
    }

    public void execute(final String url) {
        Logger.log("send_ms_api",url);
        // On a hit, the listener is called at once on the caller's thread, before any dialog or
        // network call, with whatever context was given.
        if (AppUtils.responseCache.get(url) != null) {
            Logger.log("send_ms_api","response from cache");
            if (builder.listener != null) builder.listener.onResponse(AppUtils.responseCache.get(url), builder.tag);
            return;
        }
        final Callback callback;
        final Call call;
        // A null context picks the background-thread path. Any other context is cast to Activity
        // below, so a non-Activity context would fail there.
        if (builder.context == null) {
            okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url);
            // Every method other than a case-insensitive "POST" is sent as a plain GET and ignores
            // the body. A POST sends builder.body, so setBody must be called first.
            if (builder.method.equalsIgnoreCase("POST")) request.post(builder.body);
            call = client.newCall(request.build());
            callback = new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() consumes the body and can be read only once, so the one copy serves
                    // both the listener and the cache. The status code decides only caching.
                    final String respBody = response.body().string();
                    if (builder.listener != null) builder.listener.onResponse(respBody, builder.tag);
                    // Only bodies from successful responses are cached. A cached URL is never
                    // fetched again by execute().
                    if (builder.cacheResponse && response.isSuccessful()) AppUtils.responseCache.put(url, respBody);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // Only listeners that also implement ResponseCallback2 learn of a failure. A
                    // plain ResponseCallback hears nothing, and nothing is cached.
                    if (builder.listener != null && builder.listener instanceof ResponseCallback2) {
                        ((ResponseCallback2) builder.listener).onFailure();
                    }
                }
            };
        } else {
            ((Activity) builder.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With showDialog false, progressDialog stays null, and the dismissal checks
                    // below skip it.
                    if (builder.showDialog) {
                        progressDialog = new LoadingDialog(builder.context);
                        progressDialog.show();
                    }
                }
            });
            okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url);
            if (builder.method.equalsIgnoreCase("POST")) {
                request.post(builder.body);
            }
            call = client.newCall(request.build());
            callback = new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read here on the network thread, because string() does blocking
                    // I/O. Only the finished string is handed to the UI thread.
                    final String respBody = response.body().string();
                    ((Activity) builder.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            if (builder.listener != null) {
                                builder.listener.onResponse(respBody, builder.tag);
                            }
                            // Any exception from dismiss() is printed and ignored, so the cache
                            // step after it still runs.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (builder.cacheResponse && response.isSuccessful()) AppUtils.responseCache.put(url, respBody);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    ((Activity)builder.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // As on the background path, failure reaches only ResponseCallback2
                            // listeners. The dialog is still dismissed for every listener type.
                            if (builder.listener != null && builder.listener instanceof ResponseCallback2) {
                                ((ResponseCallback2) builder.listener).onFailure();
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            };
        }
        // enqueue returns at once, so execute() never blocks, and results arrive later through the
        // callback chosen above.
        call.enqueue(callback);
    }

    /**
     * The int tag passed back lets one listener tell apart responses from several requests that
     * share it.
     */
    public interface ResponseCallback {
        void onResponse(String response, int tag);
    }

    /**
     * Extends the response callback with a failure hook. execute() calls it after an IOException,
     * through an instanceof check.
     */
    public interface ResponseCallback2 extends ResponseCallback {
        void onFailure();
    }

    /**
     * Defaults: GET, dialog on, cache off, tag -1, no body. These are kept until build() copies
     * the builder reference into a Request.
     */
    public static class RequestBuilder {

        private ResponseCallback listener;
        private String method = "GET";
        private Context context;
        private boolean showDialog = true;
        private boolean cacheResponse = false;
        private String loadingMessage = "Loading...";
        private RequestBody body = null;
        private int tag = -1;

        /**
         * The context decides the threading: null means background delivery and no dialog,
         * non-null must be an Activity.
         */
        public RequestBuilder(Context context, ResponseCallback listener) {
            this.listener = listener;
            this.context = context;
        }

        public RequestBuilder setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder setBody(RequestBody body) {
            this.body = body;
            return this;
        }

        public RequestBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public RequestBuilder setCacheEnabled(boolean cacheResponse) {
            this.cacheResponse = cacheResponse;
            return this;
        }

        public Request build() {
            return new Request(this);
        }

        public RequestBuilder setLoadingMessage(String loadingMessage) {
            this.loadingMessage = loadingMessage;
            return this;
        }
    }
}
