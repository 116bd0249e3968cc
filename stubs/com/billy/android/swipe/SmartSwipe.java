// Stands in for SmartSwipe (com.billy.android.swipe, JCenter only): SmartSwipe.wrap. The wrapper only
// keeps its consumers; no swipe gesture is added to the screen (swipe-back does nothing visible).
package com.billy.android.swipe;

import android.app.Activity;

public class SmartSwipe {

    public static SmartSwipeWrapper wrap(Activity activity) {
        return new SmartSwipeWrapper(activity);
    }
}
