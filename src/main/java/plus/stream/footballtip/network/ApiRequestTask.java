/*
 * Runs a batch of HTTP calls with OkHttp on an AsyncTask worker thread and hands the response
 * bodies, keyed by each request's id, to an ApiCallback on the UI thread. onPreExecute shows a
 * LoadingDialog, doInBackground sends the requests one after another in list order, and
 * onPostExecute delivers the results and dismisses the dialog. Results come all or nothing: when
 * offline or on any IOException the result is null, the callback is not called and only an error
 * is logged. RequestBuilder gathers each request's url, method, body, id, timeout flag and
 * progress message.
 */
package plus.stream.footballtip.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.widget.dialog.LoadingDialog;

public class ApiRequestTask extends AsyncTask {

    private LoadingDialog progressDialog;
    private ArrayList<RequestBuilder> requests;

    private Context context;
    private ApiCallback callback;

    public ApiRequestTask(Context context, ArrayList<RequestBuilder> requests, ApiCallback callback) {
        this.requests = requests;
        this.context = context;
        this.callback = callback;
    }

    protected HashMap<Integer, String> executeRequests(Object[] arr) {
        // offline => no request is sent
        if (!AppUtils.networkConnected) return null;

        OkHttpClient.Builder builder;
        OkHttpClient client;
        okhttp3.Request request;
        okhttp3.Request.Builder requestBuilder;
        Response response;
        HashMap<Integer, String> results = new HashMap<>();

        try {
            // Requests run one at a time in list order, and each gets its own client built from
            // fresh settings.
            for (int i = 0; i < requests.size(); i++) {
                Logger.d("send_ms_api", requests.get(i).url);
                builder = new OkHttpClient.Builder();
                RequestBuilder requestBuilder_ = requests.get(i);

                // progressDialog is created in onPreExecute, which runs before this background
                // work, so after a normal execute() a progress update is published for each
                // request.
                if (progressDialog != null) {
                    publishProgress(new String[]{requestBuilder_.progressMessage});
                }

                // The 30-second connect and read limits apply only when useTimeout is true;
                // otherwise OkHttp's default timeouts are used.
                if (requestBuilder_.useTimeout) {
                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                }

                client = builder.build();

                requestBuilder = new okhttp3.Request.Builder()
                        .url(requestBuilder_.url);
                // Any method other than POST, in any letter case, is sent as GET, because OkHttp's
                // request builder defaults to GET.
                if (requestBuilder_.method.equalsIgnoreCase("POST")) {
                    requestBuilder.post(requestBuilder_.body);
                }

                request = requestBuilder.build();

                response = client.newCall(request).execute();
                // A later request with the same requestId overwrites the earlier body in the map;
                // string() reads the whole body into memory.
                results.put(requestBuilder_.requestId, response.body().string());
            }
            return results;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * results is null when the device was offline or a request threw IOException, and in that case
     * the callback is skipped.
     */
    protected void deliverResult(final HashMap<Integer, String> results) {
        super.onPostExecute(results);

        if (results != null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(results);
                }
            });
        } else {
            Logger.e("Error", "Response Null");
        }

        // The dialog is dismissed on both success and failure.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only passes the values to the base onProgressUpdate.
     */
    protected void updateProgress(String... vl) {
        super.onProgressUpdate(vl);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return executeRequests(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((HashMap<Integer, String>) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // show progress dialog
        progressDialog = new LoadingDialog(context);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The cast holds because executeRequests publishes a String[], which varargs passes
        // through as the values array itself.
        updateProgress((String[])values);
    }

    public interface ApiCallback {
        void onResult(HashMap<Integer, String> results);
    }

    /**
     * Defaults are GET, no explicit timeout, "Loading..." as the progress message, a null body and
     * requestId 0.
     */
    public static class RequestBuilder {
        private String url, method = "GET";
        private int requestId;
        private boolean useTimeout = false;
        private String progressMessage = "Loading...";
        private RequestBody body = null;

        public RequestBuilder disableTimeout() {
            this.useTimeout = false;
            return this;
        }

        public RequestBuilder setRequestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * A POST needs a body set here, since OkHttp rejects a POST built with a null body.
         */
        public RequestBuilder setBody(RequestBody body) {
            this.body = body;
            return this;
        }

        public RequestBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * A multipart upload is always sent as a POST.
         */
        public RequestBuilder asMultipart() {
            // Only the method changes; the multipart body itself must still be given through
            // setBody.
            this.method = "POST";
            return this;
        }

        public RequestBuilder setProgressMessage(String progressMessage) {
            this.progressMessage = progressMessage;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
