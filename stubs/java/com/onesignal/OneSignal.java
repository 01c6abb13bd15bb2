/*
 * STAND-IN for the OneSignal push SDK (3.x API names), which is not served here. It keeps what
 * the app registers (handlers, tags, subscription) so that a push can be delivered to the app
 * through receive() and open(); it talks to no push service.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    static Builder builder;
    /** Tags sent with sendTags, newest last. */
    public static final List<JSONObject> sentTags = new ArrayList<JSONObject>();
    static boolean subscribed = true;
    /** This install's push id; with no push service there is no registration id. */
    static final String userId = UUID.randomUUID().toString();

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Only records the tags, unlike OneSignal, which sends them to its servers.
     */
    public static void sendTags(JSONObject tags) {
        sentTags.add(tags);
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static boolean isSubscribed() {
        return subscribed;
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(userId, null);
    }

    /**
     * Empty here, unlike OneSignal, which cancels the shown notification with this id.
     */
    public static void cancelNotification(int id) {
    }

    /** Delivers a push as it arrives: to the received handler that the app registered. */
    public static void receive(OSNotification notification) {
        if (builder != null && builder.receivedHandler != null) {
            builder.receivedHandler.notificationReceived(notification);
        }
    }

    /** Delivers the tap on a push: to the opened handler that the app registered. */
    public static void open(OSNotification notification) {
        if (builder != null && builder.openedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            builder.openedHandler.notificationOpened(result);
        }
    }

    public static final class Builder {
        final Context context;
        OSInFocusDisplayOption displayOption;
        boolean unsubscribeWhenDisabled;
        NotificationOpenedHandler openedHandler;
        NotificationReceivedHandler receivedHandler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        /**
         * Only stores this builder for receive() and open(), and its display and unsubscribe
         * settings are never read, unlike OneSignal, which starts the SDK here.
         */
        public void init() {
            builder = this;
        }
    }
}
