/*
 * Uploads stored location records to the configured URL through a single Volley queue, either one
 * record or one batch per request. flush() sets a busy flag and starts a chain: each successful
 * reply deletes the sent records, remembers them, and schedules the next request, until the store
 * returns nothing and finish() reports the collected records to the callback. A failed reply ends
 * the chain through onRequestError, which clears the busy flag and reports the error, and then
 * unlocks the records. The instance also listens on the EventBus for config changes and may start
 * a flush itself.
 */
package com.dorbefen.locationmanager.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.dorbefen.locationmanager.sensors.Constants;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSCallback;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.data.sqlite.SQLiteLocationDAO;
import com.dorbefen.locationmanager.event.ConfigChangeEvent;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {

    private static final String TAG = HttpResponse._access$000(HttpResponse.onResponse(""));
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static HttpService mInstance = null;

    private Context context;
    private RequestQueue queue;
    /**
     * Holds the records sent during the current flush; finish() and onRequestError empty it.
     */
    private List<LocationModel> syncedRecords = new ArrayList<LocationModel>();
    /**
     * True from the start of a flush until finish() or onRequestError; while set, further flush
     * calls are ignored.
     */
    private volatile Boolean isBusy = false;

    /**
     * Receives one success or error result and is then set to null, so each callback fires at most
     * once.
     */
    private TSCallback callback;

    public static HttpService getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept so the singleton does not hold on to the caller's
            // context.
            mInstance = new HttpService(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Copies each key of the JSON header setting as a string into a new map. If a JSONException
     * occurs, the loop stops and the headers read so far are returned.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        JSONObject json = Settings.getHeaders();

        Iterator<String> i = json.keys();
        String key;
        try {
            while(i.hasNext()){
                key = i.next();
                if (key != null) {
                    headers.put(key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headers;
    }

    private HttpService(Context context) {
        this.context = context;
        queue = Volley.newRequestQueue(this.context, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection conn = super.createConnection(url);
                // Redirects are not followed, so a 3xx reply reaches
                // HttpRequest.parseNetworkResponse with its own status.
                conn.setInstanceFollowRedirects(false);
                return conn;
            }
        });

        EventBus bus = EventBus.getDefault();
        // Registers onConfigChange; destroy() undoes this.
        if(!bus.isRegistered(this)) { bus.register(this); }
    }

    /**
     * ASYNC mode makes EventBus run this on a background thread, so flush can be entered off the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onConfigChange(ConfigChangeEvent event) {
        // Flush when the watched setting changed and syncing is possible
        if (Settings.changed(HttpResponse._access$000(HttpResponse.onResponse("")))) {
            // A flush runs only when a URL is set, auto sync is on, and a network is connected.
            if (!Settings.getUrl().isEmpty() && Settings.getAutoSync()) {
                if (isNetworkAvailable()) {
                    flush();
                }
            }
        }
    }

    /**
     * The callback is stored before flushing; if a flush is already busy, the new callback
     * replaces the old one and gets that flush's result.
     */
    public void flush(TSCallback callback) {
        this.callback = callback;
        flush();
    }

    public synchronized void flush() {
        if (isBusy) {
            // Ignore flush call if service is busy:  Currently POSTing, this flag gets turned off in #finish and #onRequestError
            TSLog.logger.info(TSLog.info(HttpResponse._access$000(HttpResponse.onResponse(""))));
            return;
        }
        TSLog.logger.debug(TSLog.header(HttpResponse._access$000(HttpResponse.onResponse(""))));
        isBusy = true;
        // The batch setting chooses the chain type, and the chain keeps that type until it ends.
        if (Settings.getBatchSync()) {
            scheduleBatchPost();
        } else {
            schedulePost();
        }
    }

    private void schedulePost() {
        // Takes the first stored record. When none is left, finish() ends the chain and reports
        // success.
        final LocationModel model = BackgroundGeolocation.getLocationDAO(context).first();
        if (model != null) {
            queue.add(createRequest(model));
        } else {
            finish();
        }
    }

    private void scheduleBatchPost() {
        // Fetches records through allWithLocking with the max batch size. For example, if each
        // fetch returns 100 of 250 records, three requests run and then an empty fetch calls
        // finish().
        final List<LocationModel> locations = BackgroundGeolocation.getLocationDAO(context).allWithLocking(Settings.getMaxBatchSize());
        if (locations.size() > 0) {
            queue.add(createBatchRequest(locations));
        } else {
            finish();
        }
    }

    private JsonRequest createRequest(final LocationModel model) {
        TSLog.logger.info(TSLog.notice(HttpResponse._access$000(HttpResponse.onResponse("")) + model.getUUID()));
        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onRequestComplete(true, model);
            }
        };

        // The error is reported first, which clears isBusy and the synced list, and then the
        // record is unlocked.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                onRequestError(error);
                onRequestComplete(false, model);
            }
        };

        try {
            Object json = model.getJson();
            String rootProperty = Settings.getHttpRootProperty();
            JSONObject params =  Settings.getParams();

            // When the root property matches the configured value case-insensitively, the record's
            // JSON is sent unwrapped. Params can be merged only if that JSON is an object;
            // otherwise they are dropped with a warning.
            if (rootProperty.equalsIgnoreCase(HttpResponse._access$000(HttpResponse.onResponse("")))) {
                if (json instanceof JSONObject) {
                    if (params != null) {
                        json = Constants.merge((JSONObject) json, params);
                    }
                } else if (params != null) {
                    TSLog.logger.warn(HttpResponse._access$000(HttpResponse.onResponse("")));

                }
            } else {
                // Otherwise the record is wrapped as {rootProperty: json}, and the params are
                // merged into that wrapper.
                JSONObject data = new JSONObject();
                data.put(rootProperty, json);
                if (params != null) {
                    data = Constants.merge(data, params);
                }
                json = data;
            }

            HttpRequest request = new HttpRequest(Settings.getHttpMethod(), Settings.getUrl(), json.toString(), listener, errorListener);
            // Setting the tag to this service replaces the URL tag set in HttpRequest.
            request.setTag(this);
            return request;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException while building the body.
        return null;
    }

    private HttpRequest createBatchRequest(final List<LocationModel> locations) {
        TSLog.logger.info(TSLog.notice(HttpResponse._access$000(HttpResponse.onResponse(""))));

        // The batch body is a JSON array of each record's JSON, in the order the store returned
        // them.
        JSONArray batch = new JSONArray();
        for (LocationModel model: locations) {
            batch.put(model.getJson());
        }
        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onRequestComplete(true, locations);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                onRequestError(error);
                onRequestComplete(false, locations);
            }
        };

        try {
            Object data;
            JSONObject params =  Settings.getParams();
            String rootProperty = Settings.getHttpRootProperty();

            if (rootProperty.equalsIgnoreCase(HttpResponse._access$000(HttpResponse.onResponse("")))) {
                // A bare array has no keys to merge params into, so the params are skipped with a
                // warning.
                data = batch;
                if (params != null) {
                    TSLog.logger.warn(HttpResponse._access$000(HttpResponse.onResponse("")));
                }
            } else {
                // Otherwise the array is wrapped as {rootProperty: [...]}, and the params are
                // merged at the top level.
                JSONObject object = new JSONObject();
                object.put(rootProperty, batch);
                if (params != null) {
                    object = Constants.merge(object, params);
                }
                data = object;
            }

            HttpRequest request = new HttpRequest(Settings.getHttpMethod(), Settings.getUrl(), data.toString(), listener, errorListener);
            request.setTag(this);
            return request;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reset isBusy flag and stop scheduling further posting.
     * finish() gets called after all POSTing is complete.
     */
    private void finish() {
        // Builds the success payload from the json field of every record synced since the flush
        // began.
        JSONArray response = new JSONArray();
        for (LocationModel model : syncedRecords) {
            response.put(model.json);
        }
        // The flag is cleared before the callback runs, so the callback may start a new flush.
        isBusy = false;
        syncedRecords.clear();
        if (callback != null) {
            callback.success(response);
            callback = null;
        }
    }

    public boolean isBusy() {
        return isBusy;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(HttpResponse._access$000(HttpResponse.onResponse("")));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Fires after a completed HttpRequest.
     */
    private void onRequestComplete(Boolean success, List<LocationModel> models) {
        SQLiteLocationDAO dao = BackgroundGeolocation.getLocationDAO(context);
        if (success) {
            for(LocationModel model : models) {
                // Track each synced record for the success callback in #finish.
                syncedRecords.add(model);
            }
            // Sent records are deleted before the next fetch, so the same records are not fetched
            // again. The chain continues until a fetch comes back empty.
            dao.destroyAll(models);
            scheduleBatchPost();
        } else {
            // On failure the records are unlocked and kept, so a later flush can send them again.
            // The chain is not rescheduled.
            dao.unlock(models);
        }
    }

    private void onRequestComplete(Boolean success, LocationModel model) {
        SQLiteLocationDAO dao = BackgroundGeolocation.getLocationDAO(context);
        if (success) {
            syncedRecords.add(model);
            // The record is deleted before schedulePost, so first() moves on to the next stored
            // record.
            dao.destroy(model);
            schedulePost();
        } else {
            dao.unlock(model);
        }
    }

    private void onRequestError(final VolleyError error) {
        // Resets the busy state first, so a new flush can start even though this chain ended
        // early.
        isBusy = false;
        syncedRecords.clear();

        String errorText = error.getMessage();
        int status = 0;
        byte[] data = null;
        if (error.networkResponse != null) {
            status = error.networkResponse.statusCode;
            data = error.networkResponse.data;
        }

        // The response body is preferred as the event text. Without one, the Volley error message
        // is used, and status stays 0 when there was no network response.
        String responseText = (data != null) ? new String(data) : errorText;
        HttpResponse r = new HttpResponse(status, responseText);

        if (errorText == null) {
            errorText = r.responseText;
            // A long body is cut to use as the callback's error text, for example 1200 characters
            // become the first 500.
            if (errorText.length() > 500) {
                errorText = errorText.substring(0, 500);
            }
        }
        EventBus.getDefault().post(r);

        if (callback != null) {
            callback.error(errorText);
            callback = null;
        }

        TSLog.logger.debug(TSLog.warn(HttpResponse._access$000(HttpResponse.onResponse("")) + status + HttpResponse._access$000(HttpResponse.onResponse("")) + errorText));
    }

    /**
     * Unregisters from the EventBus so config changes no longer trigger flushes.
     */
    public void destroy() {
        EventBus bus = EventBus.getDefault();
        if(bus.isRegistered(this)) { bus.unregister(this); }
    }
}
