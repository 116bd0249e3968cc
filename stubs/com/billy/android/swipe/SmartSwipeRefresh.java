// Stands in for SmartSwipe (com.billy.android.swipe, JCenter only): SmartSwipeRefresh, pull-to-refresh.
// For a RecyclerView, a downward drag of at least 64dp that starts with the list at its top calls
// the data loader's onRefresh (pulling up at the bottom calls onLoadMore unless disabled), until
// finished() is called. Nothing is drawn (no header/footer, content does not move); other views get
// no gesture.
package com.billy.android.swipe;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SmartSwipeRefresh {

    public interface SmartSwipeRefreshDataLoader {
        void onRefresh(SmartSwipeRefresh ssr);

        void onLoadMore(SmartSwipeRefresh ssr);
    }

    private final View contentView;
    private SmartSwipeRefreshDataLoader dataLoader;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean working;

    private SmartSwipeRefresh(View contentView, boolean horizontal) {
        this.contentView = contentView;
        if (contentView instanceof RecyclerView) {
            ((RecyclerView) contentView).addOnItemTouchListener(new PullWatcher(horizontal));
        }
    }

    public static SmartSwipeRefresh drawerMode(View contentView, boolean horizontal) {
        return new SmartSwipeRefresh(contentView, horizontal);
    }

    public SmartSwipeRefresh setDataLoader(SmartSwipeRefreshDataLoader dataLoader) {
        this.dataLoader = dataLoader;
        return this;
    }

    public SmartSwipeRefresh disableRefresh() {
        refreshEnabled = false;
        return this;
    }

    public SmartSwipeRefresh disableLoadMore() {
        loadMoreEnabled = false;
        return this;
    }

    /** Ends the current refresh or load-more, so the next pull can start another. */
    public void finished(boolean success) {
        working = false;
    }

    public View getContentView() {
        return contentView;
    }

    private void pulled(boolean fromStart) {
        if (working || dataLoader == null) return;
        if (fromStart && refreshEnabled) {
            working = true;
            dataLoader.onRefresh(this);
        } else if (!fromStart && loadMoreEnabled) {
            working = true;
            dataLoader.onLoadMore(this);
        }
    }

    /** Watches the touches passing through the RecyclerView without taking any. */
    private class PullWatcher implements RecyclerView.OnItemTouchListener {
        private final boolean horizontal;
        private float downPos;
        private boolean atStart;
        private boolean atEnd;

        PullWatcher(boolean horizontal) {
            this.horizontal = horizontal;
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            float pos = horizontal ? e.getX() : e.getY();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downPos = pos;
                    atStart = horizontal ? !rv.canScrollHorizontally(-1) : !rv.canScrollVertically(-1);
                    atEnd = horizontal ? !rv.canScrollHorizontally(1) : !rv.canScrollVertically(1);
                    break;
                case MotionEvent.ACTION_UP:
                    float threshold = 64 * rv.getResources().getDisplayMetrics().density;
                    float moved = pos - downPos;
                    if (atStart && moved >= threshold) pulled(true);
                    else if (atEnd && -moved >= threshold) pulled(false);
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
