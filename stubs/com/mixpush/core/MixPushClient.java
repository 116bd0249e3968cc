// Stand-in for com.mixpush.core.MixPushClient (MixPush SDK): no push service here. register() hands out
// a registration id (random UUID) and calls onRegisterSucceed; a test delivers a push with
// MixPushClient.deliverArrived(...) / deliverClicked(...).
package com.mixpush.core;

import android.content.Context;

import java.util.UUID;

public class MixPushClient {
    private static final MixPushClient INSTANCE = new MixPushClient();

    private MixPushReceiver receiver;
    private MixPushPlatform platform;

    public static MixPushClient getInstance() {
        return INSTANCE;
    }

    public void setPushReceiver(MixPushReceiver receiver) {
        this.receiver = receiver;
    }

    public void register(Context context) {
        if (platform == null) {
            platform = new MixPushPlatform(UUID.randomUUID().toString());
        }
        if (receiver != null) {
            receiver.onRegisterSucceed(context, platform);
        }
    }

    /** Calls back with the registration (null before register). */
    public void getRegisterId(Context context, GetRegisterIdCallback callback) {
        callback.callback(platform);
    }

    /** Test entry: a push arrives (notification or pass-through) at the receiver. */
    public static void deliverArrived(Context context, String payload, boolean passThrough) {
        MixPushReceiver r = INSTANCE.receiver;
        if (r != null) {
            r.onNotificationMessageArrived(context, new MixPushMessage(payload, passThrough));
        }
    }

    /** Test entry: the user taps a push notification: the app is opened, then the receiver is told. */
    public static void deliverClicked(Context context, String payload, boolean passThrough) {
        MixPushReceiver r = INSTANCE.receiver;
        if (r != null) {
            r.openAppCallback(context);
            r.onNotificationMessageClicked(context, new MixPushMessage(payload, passThrough));
        }
    }
}
