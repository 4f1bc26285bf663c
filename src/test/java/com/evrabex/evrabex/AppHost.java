package com.evrabex.evrabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The host's part under Robolectric: starts MainActivity, sends plug-in calls through Cordova's
 * bridge as cordova.js does, and does what Android would do with the activities and services the
 * app starts and stops. What the app shows (activities, intents, toasts, notifications) is kept in
 * {@link #shown}.
 */
public class AppHost implements Closeable {

    public final ActivityController<MainActivity> main;
    public final List<String> shown = new ArrayList<>();
    private final ExposedJsApi api;
    private final int secret;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Notification, Boolean> notificationsSeen = new IdentityHashMap<>();
    private final LinkedList<Intent> activities = new LinkedList<>();
    private int toastsSeen;
    private int calls;

    public AppHost() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        WebView webView = (WebView) ((CordovaWebView) appView.get(main.get())).getView();
        JsPromptResult init = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://localhost/index.html", "", "gap_init:0", init);
        secret = Integer.parseInt(init.getStringResult());
        api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        run();
    }

    /** Sends one call as cordova.js does, lets the app run, and returns the messages sent back. */
    public List<String> exec(String service, String action, String argsJson) throws Exception {
        String reply = api.exec(secret, service, action, service + ++calls, argsJson);
        run();
        List<String> messages = messages(reply);
        messages.addAll(messages(api.retrieveJsMessages(secret, false)));
        return messages;
    }

    /**
     * Sends calls one after another from another thread, as Android's JavaBridge thread does,
     * while the main looper waits; then lets the app run and returns the messages sent back.
     */
    public List<String> execFromBridgeThread(String service, String action, String... argsJsons) throws Exception {
        List<String> messages = new ArrayList<>();
        Thread bridge = new Thread(() -> {
            for (String args : argsJsons) {
                try {
                    messages.addAll(messages(api.exec(secret, service, action, service + ++calls, args)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        bridge.start();
        bridge.join();
        run();
        messages.addAll(messages(api.retrieveJsMessages(secret, false)));
        return messages;
    }

    /** The last message sent back for one call: "S|F", keepCallback, status, id and payload. */
    public String reply(String service, String action, String argsJson) throws Exception {
        List<String> messages = exec(service, action, argsJson);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Runs the main looper and starts or stops what the app asked for, in the order it asked,
     * one activity at a time (Android launches each in its own turn of the main looper), until
     * nothing is left.
     */
    public void run() throws Exception {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        long deadline = System.currentTimeMillis() + 10000;  // a thread that never rests stops the wait here
        for (int quiet = 0; quiet < 2; ) {
            shadowOf(Looper.getMainLooper()).idle();
            activities.addAll(inOrder(app::getNextStartedActivity));
            boolean more = false;
            for (Intent intent : inOrder(app::getNextStoppedService)) {
                more = true;
                shown.add("service stopped: " + intent.getComponent().getShortClassName());
                ServiceController<? extends Service> service = services.remove(appClass(intent));
                if (service != null) service.destroy();
            }
            for (Intent intent : inOrder(app::getNextStartedService)) {
                more = true;
                startService(intent);
            }
            if (!activities.isEmpty()) {
                more = true;
                startActivity(activities.removeFirst());
            }
            if (more || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                if (!appThreadWorking() || System.currentTimeMillis() > deadline) quiet++;
                Thread.sleep(50);  // lets the app's own threads post to the main looper
            }
        }
        collectShown();
    }

    /** Whether a thread running the app's code is at work, not waiting or sleeping. */
    private static boolean appThreadWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread()
                    || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.rs.") || frame.getClassName().startsWith("com.dorbefen.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Robolectric hands out the newest request first: this gives them oldest first. */
    private static List<Intent> inOrder(Supplier<Intent> next) {
        LinkedList<Intent> out = new LinkedList<>();
        for (Intent intent; (intent = next.get()) != null; ) out.addFirst(intent);
        return out;
    }

    /** Delivers a system broadcast to the receivers the manifest declares for its action. */
    public void broadcast(String action) throws Exception {
        Intent intent = new Intent(action);
        for (Object receiver : shadowOf((Application) RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            shown.add("broadcast " + action + " delivered to " + receiver.getClass().getSimpleName());
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        run();
    }

    /** Starts a service the manifest declares, as the system would. */
    public void startService(String className) throws Exception {
        RuntimeEnvironment.getApplication().startService(
                new Intent().setClassName(RuntimeEnvironment.getApplication(), className));
        run();
    }

    /** Taps the notification posted under this id: sends its content intent. */
    public void tap(int id) throws Exception {
        shown.add("tapped notification " + id);
        shadowOf(notifications()).getNotification(id).contentIntent.send();
        run();
    }

    public static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void close() {
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startActivity(Intent intent) throws Exception {
        Class<?> cls = appClass(intent);
        if (cls == null || !Activity.class.isAssignableFrom(cls) || cls == MainActivity.class) {
            shown.add("intent started: " + intent);
            return;
        }
        shown.add("activity started: " + cls.getSimpleName() + extras(intent));
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> activity =
                Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
        collectShown();
        if (activity.get().isFinishing()) {
            activity.pause().stop().destroy();
            shown.add("activity finished: " + cls.getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<?> cls = appClass(intent);
        if (cls == null) {
            shown.add("service intent with no service here: " + intent);
            return;
        }
        shown.add("service started: " + cls.getSimpleName());
        ServiceController<? extends Service> service = services.get(cls);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, service);
        }
        service.withIntent(intent).startCommand(0, ++calls);
    }

    private static Class<?> appClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null
                    : Class.forName(intent.getComponent().getClassName(), false, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String extras(Intent intent) {
        return intent.getExtras() == null ? "" : " " + intent.getExtras();
    }

    private void collectShown() {
        List<Toast> toasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            shown.add("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (notificationsSeen.put(n, Boolean.TRUE) == null) {
                shown.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** Splits the bridge's "<length> <message>" run into its messages. */
    private static List<String> messages(String encoded) {
        List<String> out = new ArrayList<>();
        int at = 0;
        while (encoded != null && at < encoded.length()) {
            int space = encoded.indexOf(' ', at);
            int length = Integer.parseInt(encoded.substring(at, space));
            out.add(encoded.substring(space + 1, space + 1 + length));
            at = space + 1 + length;
        }
        return out;
    }
}
