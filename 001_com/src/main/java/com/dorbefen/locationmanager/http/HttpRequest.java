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
    private static final String TAG = HttpResponse.textOf(HttpResponse.onResponse(""));

    public HttpRequest(int method, String url, String json,
                       Response.Listener<JSONObject> responseListener,
                       Response.ErrorListener errorListener) {
        super(method, url, json, responseListener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(Settings.getHttpTimeout(), 1, 1.f));
        setTag(url);
    }

    @Override
    public Map<String, String> getHeaders() {
        return HttpService.getHeaders();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        TSLog.logger.info(TSLog.notice(HttpResponse.textOf(HttpResponse.onResponse("")) + response.statusCode));

        String body = "";

        if (response.data != null) {
            body = new String(response.data);
        }
        HttpResponse httpResponse = new HttpResponse(response.statusCode, body);
        EventBus.getDefault().post(httpResponse);

            // A 401 is passed on as a success so the listener can handle it.
            if (httpResponse.isSuccess() || response.statusCode == 401) {
                JSONObject json = new JSONObject();

                if (httpResponse.responseText != null && httpResponse.responseText.length() > 0) {
                    try {
                        json = new JSONObject(httpResponse.responseText);
                    } catch (JSONException e) {
                        TSLog.logger.debug(TSLog.info(HttpResponse.textOf(HttpResponse.onResponse(""))));
                    }
                }
                return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                if (httpResponse.responseText != null) {
                    TSLog.logger.warn(TSLog.warn(HttpResponse.textOf(HttpResponse.onResponse("")) + httpResponse.responseText));
                    return Response.error(new VolleyError(HttpResponse.textOf(HttpResponse.onResponse("")) + response.statusCode));
                } else {
                    return Response.error(new VolleyError(HttpResponse.textOf(HttpResponse.onResponse(""))));
                }
            }
    }
}
