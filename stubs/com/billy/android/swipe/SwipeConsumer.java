// Stands in for SmartSwipe (com.billy.android.swipe, JCenter only): SwipeConsumer, keeps the swipe
// settings and listeners the app sets. Nothing drives a swipe, so listeners are never called.
package com.billy.android.swipe;

import com.billy.android.swipe.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeConsumer {

    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 1 << 1;
    public static final int DIRECTION_TOP = 1 << 2;
    public static final int DIRECTION_BOTTOM = 1 << 3;

    protected SmartSwipeWrapper mWrapper;
    protected final List<SwipeListener> mListeners = new ArrayList<>();
    protected int mEdgeSize;
    protected int mEnabledDirection;

    void onAttachToWrapper(SmartSwipeWrapper wrapper) {
        mWrapper = wrapper;
    }

    public SwipeConsumer addListener(SwipeListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
        return this;
    }

    public SwipeConsumer setEdgeSize(int edgeSize) {
        mEdgeSize = edgeSize;
        return this;
    }

    public SwipeConsumer enableDirection(int direction) {
        mEnabledDirection |= direction;
        return this;
    }
}
