// Stand-in for com.mixpush.core.GetRegisterIdCallback (MixPush SDK).
package com.mixpush.core;

public abstract class GetRegisterIdCallback {
    public abstract void callback(MixPushPlatform platform);
}
