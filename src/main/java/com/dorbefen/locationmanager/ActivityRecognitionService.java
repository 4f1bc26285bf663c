/*
 * Receives activity-recognition results as intents and forwards the useful ones to the default
 * EventBus. onHandleIntent takes the single most probable activity type and posts the whole
 * ActivityRecognitionResult only for six movement types, so subscribers still see every candidate
 * activity. A NoSubscriberEvent handler logs a warning and stops the service when a posted event
 * reaches no listener. getActivityTypeName maps DetectedActivity codes to display labels taken
 * from Constants.
 */
package com.dorbefen.locationmanager;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.dorbefen.locationmanager.logger.TSLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

public class ActivityRecognitionService extends IntentService {
    private static final String tag = Constants.decryptString(Constants.decryptStringAlt(""));

    public ActivityRecognitionService() {
        super(Constants.decryptString(Constants.decryptStringAlt("")));
    }

    /**
     * EventBus delivers NoSubscriberEvent when a posted event has no subscriber. This handler logs
     * that and calls stopSelf so the service does not keep running with no consumer.
     */
    @Subscribe
    public void onEventMainThread(NoSubscriberEvent event) {
        TSLog.logger.warn(TSLog.warn(Constants.decryptString(Constants.decryptStringAlt(""))));
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with no recognition result are ignored. For a result whose top type is TILTING,
        // UNKNOWN or any other unlisted code, the switch has no matching case and nothing is
        // posted.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            switch(result.getMostProbableActivity().getType()) {
                case DetectedActivity.STILL :
                case DetectedActivity.WALKING :
                case DetectedActivity.RUNNING :
                case DetectedActivity.ON_FOOT :
                case DetectedActivity.ON_BICYCLE :
                case DetectedActivity.IN_VEHICLE :
                    EventBus.getDefault().post(result);
                    break;
            }
        }
    }

    /**
     * Each recognised DetectedActivity constant gets its own label from Constants. Any other
     * integer falls to the default label rather than throwing.
     */
    private String getActivityTypeName(int activityType) {
        switch(activityType) {
            case DetectedActivity.IN_VEHICLE :
                return Constants.decryptString(Constants.decryptStringAlt(""));
            case DetectedActivity.ON_BICYCLE :
                return Constants.decryptString(Constants.decryptStringAlt(""));
            case DetectedActivity.ON_FOOT :
                return Constants.decryptString(Constants.decryptStringAlt(""));
            case DetectedActivity.WALKING :
                return Constants.decryptString(Constants.decryptStringAlt(""));
            case DetectedActivity.TILTING :
                return Constants.decryptString(Constants.decryptStringAlt(""));
            case DetectedActivity.RUNNING :
                return Constants.decryptString(Constants.decryptStringAlt(""));
            case DetectedActivity.STILL :
                return Constants.decryptString(Constants.decryptStringAlt(""));
            case DetectedActivity.UNKNOWN :
                return Constants.decryptString(Constants.decryptStringAlt(""));
            default :
                return Constants.decryptString(Constants.decryptStringAlt(""));
        }
    }
}
