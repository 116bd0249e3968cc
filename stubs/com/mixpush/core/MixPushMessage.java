// Stand-in for com.mixpush.core.MixPushMessage (MixPush SDK): one push, its payload and whether it is pass-through.
package com.mixpush.core;

public class MixPushMessage {
    private final String payload;
    private final boolean passThrough;

    public MixPushMessage(String payload, boolean passThrough) {
        this.payload = payload;
        this.passThrough = passThrough;
    }

    public String getPayload() {
        return payload;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    @Override
    public String toString() {
        return "MixPushMessage{payload='" + payload + "', passThrough=" + passThrough + "}";
    }
}
