// Stand-in for com.mixpush.core.MixPushReceiver (MixPush SDK): the app's receiver of push events.
package com.mixpush.core;

import android.content.Context;
import android.content.Intent;

public abstract class MixPushReceiver {

    /** A tapped notification opens the app (its launch activity). */
    public void openAppCallback(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, MixPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MixPushMessage message);

    public abstract void onRegisterSucceed(Context context, MixPushPlatform mixPushPlatform);
}
