// Stands in for SmartSwipe (com.billy.android.swipe, JCenter only): SwipeListener.
package com.billy.android.swipe.listener;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

public interface SwipeListener {
    void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);
}
