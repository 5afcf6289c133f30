/*
 * Builds OkHttp requests from a URL and a payload, sending JSON POST bodies or GET query strings
 * through the client from HttpClientProvider. The async methods enqueue the call with the given
 * Callback; if building or enqueueing throws, an ApiCallback receives a code-1 failure through
 * deliverFailure, and other callbacks get nothing. postSync blocks and returns the Response or
 * null, and the caller owns the Response and must close it.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import java.util.HashMap;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkProxy {

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    public void postAsync(Context context, String url, Object data, Callback callback) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);

            // Null data sends an empty body, not "null".
            String dataStr = "";
            if (data != null) {
                dataStr = new Gson().toJson(data);
            }
            RequestBody body = RequestBody.create(JSON_TYPE, dataStr);
            builder.post(body);
            Request request = builder.build();

            HttpClientProvider.getClient(context).newCall(request).enqueue(callback);
        } catch (Exception e) {
            if (callback instanceof ApiCallback) {
                ApiCallback apiCallback = (ApiCallback) callback;
                BaseData baseData = new BaseData();
                baseData.code = 1;
                baseData.message = context.getString(R.string.xn_net_unavailable);
                apiCallback.deliverFailure(baseData);
            }
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }
    }

    public Response postSync(Context context, String url, Object data) {

        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);

            String dataStr = "";
            if (data != null) {
                dataStr = new Gson().toJson(data);
            }

            RequestBody body = RequestBody.create(JSON_TYPE, dataStr);
            builder.post(body);
            Request request = builder.build();

            // Blocks the calling thread; ApiCallback closes the returned Response in its finally
            // blocks.
            return HttpClientProvider.getClient(context).newCall(request).execute();
        } catch (Exception e) {
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
            // Any exception, including an IOException from execute, becomes null, so callers must
            // check for null instead of catching.
            return null;
        }
    }

    public void getAsync(Context context, String url, HashMap<String, String> data, Callback callback) {
        try {
            Request.Builder builder = new Request.Builder();
            Request request = builder.url(buildUrl(url, data)).build();

            HttpClientProvider.getClient(context).newCall(request).enqueue(callback);
        } catch (Exception e) {
            if (callback instanceof ApiCallback) {
                ApiCallback apiCallback = (ApiCallback) callback;
                BaseData baseData = new BaseData();
                baseData.code = 1;
                baseData.message = context.getString(R.string.xn_net_unavailable);
                apiCallback.deliverFailure(baseData);
            }
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }
    }

    /**
     * Appends each entry as key=value joined by '&', in HashMap order. Keys and values are
     * inserted as given, so callers must pass them already encoded. Example: url "/x" with {a=1}
     * gives "/x?a=1". A null or empty map returns url unchanged.
     */
    public final String buildUrl(String url, HashMap<String, String> data) {
        String fullUrl = url;
        if (data != null && data.size() > 0) {
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            for (String key : data.keySet()) {
                sb.append(key).append("=").append(data.get(key)).append("&");
            }
            // Drops the trailing '&' left by the loop.
            fullUrl = sb.toString().substring(0, sb.length() - 1);
        }
        return fullUrl;
    }
}
