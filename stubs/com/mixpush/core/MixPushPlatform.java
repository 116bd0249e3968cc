// Stand-in for com.mixpush.core.MixPushPlatform (MixPush SDK): the registration of this device.
package com.mixpush.core;

public class MixPushPlatform {
    private final String regId;

    public MixPushPlatform(String regId) {
        this.regId = regId;
    }

    public String getRegId() {
        return regId;
    }

    @Override
    public String toString() {
        return "MixPushPlatform{regId='" + regId + "'}";
    }
}
