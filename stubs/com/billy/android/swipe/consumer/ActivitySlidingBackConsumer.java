// Stands in for SmartSwipe (com.billy.android.swipe, JCenter only): ActivitySlidingBackConsumer, the
// swipe-back consumer. It keeps its settings only; no swipe-back happens.
package com.billy.android.swipe.consumer;

import android.app.Activity;

import com.billy.android.swipe.SwipeConsumer;

/**
 * The setters only store each value and return this for chaining, whereas SmartSwipe's own
 * consumer uses them to draw the sliding page.
 */
public class ActivitySlidingBackConsumer extends SwipeConsumer {

    protected final Activity mActivity;
    protected float mRelativeMoveFactor;
    protected int mScrimColor;
    protected int mShadowColor;
    protected int mShadowSize;

    public ActivitySlidingBackConsumer(Activity activity) {
        mActivity = activity;
    }

    public ActivitySlidingBackConsumer setRelativeMoveFactor(float factor) {
        mRelativeMoveFactor = factor;
        return this;
    }

    public ActivitySlidingBackConsumer setScrimColor(int color) {
        mScrimColor = color;
        return this;
    }

    public ActivitySlidingBackConsumer setShadowColor(int color) {
        mShadowColor = color;
        return this;
    }

    public ActivitySlidingBackConsumer setShadowSize(int size) {
        mShadowSize = size;
        return this;
    }
}
