/*
 * Wraps a Volley JSON request so that each upload uses the configured timeout and headers and
 * turns the server reply into a JSONObject. parseNetworkResponse posts every parsed reply to the
 * EventBus as an HttpResponse and then decides success or failure from the status. Headers come
 * from HttpService.getHeaders, so the two classes read the same header settings.
 */
package com.dorbefen.locationmanager.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends JsonRequest {
    private static final String TAG = HttpResponse._access$000(HttpResponse.onResponse(""));

    /**
     * The request body is passed through as a string, and the parsed JSONObject goes to the
     * listener.
     */
    public HttpRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);

        // The socket timeout comes from Settings, while the retry count and backoff multiplier
        // keep Volley's defaults.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(Settings.getHttpTimeout(), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
        // HttpService later overrides this URL tag with setTag(this) on the requests it builds.
        setTag(url);
    }

    /**
     * Parse response back into a JSONObject
     */
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        // The status code is logged before any checks, so failed replies are logged too.
        TSLog.logger.info(TSLog.notice(HttpResponse._access$000(HttpResponse.onResponse("")) + response.statusCode));
        String responseText = "";
        if (response.data != null) {
            responseText = new String(response.data);
        }
        // A missing body becomes an empty string, so the HttpResponse never gets null body text
        // from this path.
        HttpResponse r = new HttpResponse(response.statusCode, responseText);
        EventBus.getDefault().post(r);

        // A 401 is delivered as success alongside isSuccess() statuses, so the listener runs
        // instead of the error listener.
        if (r.isSuccess() || (response.statusCode == 401)) {
            JSONObject object = new JSONObject();
            if (r.responseText != null && r.responseText.length() > 0) {
                // An empty body, or one that is not valid JSON, still yields success with an empty
                // JSONObject; a parse failure is only logged.
                try {
                    object = new JSONObject(r.responseText);
                } catch (JSONException e) {
                    TSLog.logger.debug(TSLog.info(HttpResponse._access$000(HttpResponse.onResponse(""))));
                }
            }
            return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } else if (r.responseText != null) {
            TSLog.logger.warn(TSLog.warn(HttpResponse._access$000(HttpResponse.onResponse("")) + r.responseText));
            // The error message ends with the status code, which reaches
            // HttpService.onRequestError through VolleyError.getMessage().
            return Response.error(new VolleyError(HttpResponse._access$000(HttpResponse.onResponse("")) + response.statusCode));
        } else {
            return Response.error(new VolleyError(HttpResponse._access$000(HttpResponse.onResponse(""))));
        }
    }

    /**
     * Volley calls this for each request, so header changes in Settings take effect on the next
     * upload.
     */
    public Map<String, String> getHeaders() {
        return HttpService.getHeaders();
    }
}
