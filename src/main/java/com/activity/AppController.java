/*
 * Application-wide object that starts crash reporting, push handling and analytics when the
 * process starts, then acts as a shared hub for the rest of the app. It lazily creates one Volley
 * request queue and one image loader, stores the signed-in user as JSON in private preferences,
 * and builds auth query strings and a user agent from those stored details. Push messages pass
 * through two inner handlers. The received handler logs every payload to a local inbox and relays
 * in-focus chat messages as a broadcast. The opened handler routes a tap to a screen chosen by the
 * payload's activity key, the stored user id and appInForeground. getInstance returns a usable
 * value only after onCreate has run.
 */
package com.activity;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.res.AppResources;
import com.syravel.events.Notification;
import com.syravel.events.UserInfo;
import com.database.NotificationDatabase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.helpers.image.cache.BitmapLruCache;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.utils.AnalyticsTrackers;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application class holding the request queue, the JSON parser and the
 * stored login details for the whole application.
 */

public class AppController extends Application {
    /**
     * Default request tag; addToRequestQueue falls back to it, so cancelPendingRequests(TAG)
     * cancels every request queued without a tag of its own.
     */
    public static final String TAG = AppController.class.getSimpleName();

    // --------------------------- Variables -----------------------------------
    private ImageLoader imageLoader;
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static AppController instance;
    /**
     * Read by the opened-notification handler to choose between launching a screen and showing a
     * toast; nothing in this class writes it, so it stays false unless set from outside.
     */
    public boolean appInForeground;
    public List<String> requestTags = new ArrayList<String>();
    /**
     * Created on first use by getRequestQueue rather than at startup, which is why
     * cancelPendingRequests checks it for null.
     */
    private RequestQueue requestQueue;
    /**
     * One Gson instance shared by saveLoginDetail and getLoginDetail for the stored login JSON.
     */
    Gson gson = new Gson();

    /**
     * lastEventUrl is overwritten by both URL builders, appUserAgent and appVersion are refreshed
     * on every buildUserAgent call, and receiver holds the receiver field of the last opened push.
     */
    String lastEventUrl, pendingActivity = null, receiver = null, appUserAgent, appVersion;

    // ----------------------- Overridden methods ---------------------------

    @Override public void onCreate() {
        super.onCreate();
        VolleyLog.DEBUG = false;
        // Assigned before the SDKs start so that code reached later from any component can get
        // this object through getInstance.
        instance = this;
        Fabric.with(this, new Crashlytics());

        // Registers both inner handlers. Pushes that arrive while the app is in focus are still
        // shown as notifications, and the device unsubscribes when notifications are turned off.
        // Taps go to NotificationOpenedHandler and arrivals go to NotificationReceiver.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).setNotificationOpenedHandler(new NotificationOpenedHandler()).setNotificationReceivedHandler(new NotificationReceiver()).init();
        try {
            NotificationManager nMgr =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears any notifications still showing from earlier each time the process starts; a
            // failure is only logged, so startup continues.
            nMgr.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The registry is initialised first and the APP tracker is requested straight away, so
        // getTracker finds it already set up on the first screen view.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.TrackerTarget.APP);
    }

    // --------------------------- public methods --------------------------------

    public final <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        // With a 15000 ms timeout, 1 retry and multiplier 1, Volley waits 15000 ms on the first
        // attempt, then 15000 + 15000 × 1 = 30000 ms on the single retry before reporting an
        // error.
        req.setRetryPolicy(new DefaultRetryPolicy(
                // Timeout in milliseconds
                15000,
                // Maximum number of retries
                1,
                // Backoff multiplier
                1));
        // getRequestQueue creates the queue if this is the first request.
        getRequestQueue().add(req);
    }

    public final <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG; for example, addToRequestQueue(req, "") is tagged
        // "AppController".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(new DefaultRetryPolicy(
                // Timeout in milliseconds
                15000,
                // Maximum number of retries
                1,
                // Backoff multiplier
                1));
        getRequestQueue().add(req);
    }

    public final void cancelPendingRequests(Object tag) {
        // If nothing has been queued yet there is nothing to cancel, and this check avoids
        // creating a queue only to empty it.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public final RequestQueue getRequestQueue() {
        // The first caller builds the queue with the application context, so it outlives any
        // single activity; creation is not synchronised.
        if (requestQueue == null) {
            // init Volley
            requestQueue = Volley.newRequestQueue(getApplicationContext());

        }
        return requestQueue;
    }

    /**
     * Only the read is synchronized; the field is written once in onCreate.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    // ------------------ Work with local database class methods ------

    // Save login details in local database
    public final void saveLoginDetail(UserInfo login_detail) {
        // The whole UserInfo is serialised to JSON under a single key in a private file. apply
        // writes to disk in the background, but a getLoginDetail call in the same process sees the
        // new value at once through the in-memory preferences.
        SharedPreferences sharedPref = getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        String detail = gson.toJson(login_detail);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("login_detail", detail);
        editor.apply();
    }

    // get login details from local database
    public final UserInfo getLoginDetail() {
        // Returns null both when nothing is stored and when the stored JSON no longer parses into
        // UserInfo, so every caller must handle null.
        String output = getSharedPreferences("login_detail", Context.MODE_PRIVATE).getString("login_detail", null);
        if (output != null) {
            try {
                return gson.fromJson(output, UserInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * pVersion is only a fallback, returned unchanged if the package lookup fails; otherwise the
     * manifest versionName replaces it.
     */
    public final String getAppVersion(String pVersion) {
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            pVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pVersion;
    }

    // Clear login detail from local database
    public final void clearLoginDetail() {

        SharedPreferences preferences = getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is removed and then the whole file is cleared; commit writes synchronously, so a
        // following getLoginDetail returns null.
        editor.remove("login_detail");
        editor.clear();
        editor.commit();
    }

    // get image loader
    public final ImageLoader getImageLoader() {
        // Called only for its side effect: the queue must exist before the field is handed to the
        // loader directly below.
        getRequestQueue();
        if (imageLoader == null) {
            // Built once with an in-memory bitmap cache, so all image requests share the same
            // cache and queue.
            imageLoader = new ImageLoader(this.requestQueue, new BitmapLruCache());
        }
        return this.imageLoader;
    }

    public final String buildEventUrl(String url) {
        UserInfo userInfo = getLoginDetail();
        // Without a stored login the url is returned unchanged. With one, the result is a query
        // string starting with ? that is built only from the login details and string resources,
        // and url is not part of it. The last two resources are joined with no separator.
        lastEventUrl = url;
        if (userInfo != null) {
            lastEventUrl = "?event_id=" + userInfo.eventId + "&ctoken=" + userInfo.encodeUser + "&user_id=" + userInfo.id +
                    "&authkey=" + getString(AppResources.Strings.api_key) + "&keyuser=" +
                    getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id);
        }
        return lastEventUrl;
    }

    /*builds the auth parameters to be appended to a url*/
    public final String buildAuthParams(String url) {
        UserInfo userInfo = getLoginDetail();
        // Builds the same parameters as buildEventUrl but starting with &, for appending to a URL
        // that already has a query. Here lastEventUrl keeps the input url, not the returned
        // string, and without a login the input url itself is returned.
        lastEventUrl = url;
        if (userInfo != null) {
            return "&event_id=" + userInfo.eventId + "&ctoken=" + userInfo.encodeUser + "&user_id=" + userInfo.id +
                    "&authkey=" + getString(AppResources.Strings.api_key) + "&keyuser=" +
                    getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id);
        }
        return url;
    }

    /*build user agent for app*/
    public final String buildUserAgent(String inputUserAgent) {
        // The fallback version is used only if the package lookup fails. The result has the form
        // name(app id,android,version); for example, app id 12 and version 2.1 give
        // (12,android,2.1) after the name.
        appVersion = getAppVersion("abc");
        appUserAgent = "EventHubEApp" + "(" + getString(AppResources.Strings.app_id) + "," + "android," + appVersion + ")";
        return appUserAgent;
    }

    /*find package name*/
    public final String fetchPackageName(String packageName) {
        // Looks up this app's own package, so on success the result is always the app's package
        // name, and the argument is returned only on failure.
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return packageName;
        }
    }

    private synchronized Tracker getTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.get(AnalyticsTrackers.TrackerTarget.APP);
    }

    public final void sendScreenView(String screenName) {
        Tracker t = getTracker();
        // The screen name stays set on the shared tracker, so later hits carry it too.
        // dispatchLocalHits then sends queued hits at once instead of waiting for the periodic
        // dispatch.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    /**
     * Runs in the application context rather than an activity, which is why every launch below
     * adds FLAG_ACTIVITY_NEW_TASK.
     */
    private final class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        /**
         * Kept across calls on the same handler instance: if a later payload's activity read
         * fails, the previous value remains.
         */
        String activity;

        @Override
        public final void notificationOpened(OSNotificationOpenResult result) {
            String name = null, id = null;
            String userId = null, visitorId = null;


            // With no stored login, getLoginDetail returns null and reading its id throws; the
            // empty catch leaves userId null.
            try {
                UserInfo userInfo = getLoginDetail();
                userId = userInfo.id;
            } catch (Exception e) {
            }

            // Payloads without extra data skip all routing and simply open MainActivity.
            if (result.notification.payload.additionalData != null) {
                if (result.notification.payload.additionalData.has("activity")) {
                    try {
                        activity = result.notification.payload.additionalData.getString("activity");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reset first so a missing receiver key in this payload does not reuse the
                    // previous value; the shared field stays null if the read fails.
                    receiver = null;
                    try {
                        receiver = result.notification.payload.additionalData.getString("receiver");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // to open the play store with the respective app
                    try {
                        // An update_app push takes precedence over every other route and returns
                        // early. It tries the store app's market URI first and falls back to the
                        // web store page if no activity can handle it.
                        if (activity != null && activity.equals("update_app")) {
                            final Uri playStoreUri =
                                    Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(playStoreIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent webStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "http://play.google.com/store/apps/details?id=" + getPackageName()));
                                webStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(webStoreIntent);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Background case: the route depends on whether the push was addressed to the
                    // stored user.
                    if (!appInForeground) {
                        // Targeted screens open only when receiver equals the stored user id. For
                        // example, receiver "42" with stored id "42" and activity chat opens
                        // ChatActivity with the payload's id; a missing id key still opens it,
                        // with a null extra.
                        if (activity != null && userId != null && receiver != null && receiver.equals(userId)) {
                            Intent intent = null;
                            String targetId = null;
                            switch (activity) {
                                case "chat":
                                    try {
                                        targetId = result.notification.payload.additionalData.getString("id");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent = new Intent(getApplicationContext(), ChatActivity.class);
                                    intent.putExtra("id", targetId);
                                    // NEW_TASK | CLEAR_TASK replaces the whole back stack with the
                                    // target screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    break;
                                case "agenda":
                                    intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    break;
                                case "pending":
                                    intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // pending differs from agenda only in this extra.
                                    intent.putExtra("work", "connectionfrag");
                                    startActivity(intent);
                                    break;
                                case "announcement":
                                    try {
                                        targetId = result.notification.payload.additionalData.getString("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.putExtra("id", targetId);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    break;
                                default:
                                    intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    break;
                            }

                        } else if (activity != null && userId != null) {
                            Intent intent = null;
                            switch (activity) {
                                case "event":
                                    try {
                                        name = result.notification.payload.additionalData.getString("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (name != null) {
                                        intent = new Intent(getApplicationContext(), MainActivity.class);
                                        intent.putExtra("id", name);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                    break;
                                case "visitor":
                                    try {
                                        visitorId = result.notification.payload.additionalData.getString("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (visitorId != null) {
                                        intent = new Intent(getApplicationContext(), MainActivity.class);
                                        // visitor is told apart from event by the extra
                                        // type=notification.
                                        intent.putExtra("type", "notification");
                                        intent.putExtra("id", visitorId);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                    break;
                                case "calendar":
                                    intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    break;
                                default:
                                    intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    break;
                            }
                        } else {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else if (appInForeground && activity != null) {
                        try {
                            name = result.notification.payload.additionalData.getString("title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // name stays null when the payload has no title key.
                        Toast.makeText(getApplicationContext(), name, Toast.LENGTH_SHORT).show();

                        if (activity.equals("chat")) {
                            try {
                                id = result.notification.payload.additionalData.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {

                                // setPackage limits the broadcast to this app. A missing message
                                // or time key throws here and skips the broadcast entirely,
                                // whereas the received handler sends null extras in that case.
                                Intent intent = new Intent("new_message");
                                String msgReceived = result.notification.payload.additionalData.getString("message");
                                String timeReceived = result.notification.payload.additionalData.getString("time");
                                intent.putExtra("message", msgReceived);
                                intent.putExtra("time", timeReceived);
                                intent.putExtra("conection_id", id);


                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setPackage(getPackageName());
                                getApplicationContext().sendBroadcast(intent);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            } else if (userId != null) {
                // userId only selects the branch; both branches open MainActivity in the same way.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }

    }

    /**
     * Called by the push library for each arriving push, independently of any tap on it.
     */
    private final class NotificationReceiver implements OneSignal.NotificationReceivedHandler {

        @Override
        public final void notificationReceived(OSNotification notification) {
            // every push received goes to the notifications inbox
            JSONObject data = notification.payload.additionalData;
            // Every payload with extra data is stored in the local inbox, whether or not the app
            // is in focus. optString returns an empty string for a missing key, so stored items
            // never hold null fields.
            if (data != null) {
                Notification item = new Notification();
                item.title = data.optString("title");
                item.message = data.optString("message");
                item.type = data.optString("activity");
                item.targetId = data.optString("id");
                new NotificationDatabase(getApplicationContext()).addNotification(item);
            }
            // isAppInFocus is reported by the push library and is separate from the
            // appInForeground field.
            if (notification.isAppInFocus) {
                try {
                    if (notification.payload.additionalData != null && notification.payload.additionalData.has("activity")) {
                        String name = null;
                        try {
                            // The title here is read from the full payload JSON, not from
                            // additionalData as in the opened handler.
                            name = notification.payload.toJSONObject().getString("title");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // For a chat push while in focus, the system notification is removed and
                        // the message is relayed by broadcast instead. Each field read fails on
                        // its own, leaving only that extra null.
                        if (notification.payload.additionalData.get("activity").equals("chat")) {
                            OneSignal.cancelNotification(notification.androidNotificationId);
                            String msgReceived = null, timeReceived = null, id = null;

                            try {
                                id = notification.payload.additionalData.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {

                                Intent intent = new Intent("new_message");
                                try {
                                    msgReceived = notification.payload.additionalData.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    timeReceived = notification.payload.additionalData.getString("time");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                intent.putExtra("message", msgReceived);
                                intent.putExtra("time", timeReceived);
                                intent.putExtra("conection_id", id);


                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setPackage(getPackageName());
                                getApplicationContext().sendBroadcast(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

}
