// Stands in for WheelPicker (com.aigestudio.wheelpicker, JCenter only): a View that draws its data as a
// vertical wheel of text rows (String.valueOf of each item), the selected row in the middle between two
// divider lines. Dragging or flinging scrolls it; it settles on a row and reports that row to the
// OnItemSelectedListener. No XML attributes are read; no curtain, curve or cyclic mode.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * This stub always shows five rows, while the library lets the number of visible items be set.
     */
    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private final int rowHeight;

    private List data = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int selectedPosition;
    /** Scroll offset in pixels: row i is centred when scrollOffset == i * rowHeight. */
    private int scrollOffset;
    private VelocityTracker velocityTracker;
    private float lastY;
    private float downY;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // Text sizes and colours are fixed in this stub, while the library has setters for the
        // item text size and colours.
        textPaint.setTextSize(16 * sp);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(17 * sp);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, dp));
        rowHeight = Math.round(40 * dp);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    public List getData() {
        return data;
    }

    /** Replaces the rows; the selection is kept if still in range, else goes to the first row. */
    public void setData(List data) {
        // A null list becomes an empty one in this stub, whereas the library's setData throws a
        // NullPointerException.
        this.data = data == null ? new ArrayList<>() : data;
        if (selectedPosition >= this.data.size()) selectedPosition = 0;
        scroller.forceFinished(true);
        scrollOffset = selectedPosition * rowHeight;
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        int max = Math.max(0, data.size() - 1);
        selectedPosition = Math.max(0, Math.min(position, max));
        scroller.forceFinished(true);
        scrollOffset = selectedPosition * rowHeight;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** The row the wheel rests on (the last one it settled on while it moves). */
    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = rowHeight * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        int minWidth = getPaddingLeft() + getPaddingRight() + rowHeight * 2;
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float top = centerY - rowHeight / 2f;
        float bottom = centerY + rowHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
        if (data.isEmpty() || rowHeight == 0) return;
        int first = Math.max(0, (scrollOffset - centerY) / rowHeight - 1);
        int last = Math.min(data.size() - 1, (scrollOffset + centerY) / rowHeight + 1);
        int nearest = nearestRow();
        for (int i = first; i <= last; i++) {
            float rowCenter = centerY + i * rowHeight - scrollOffset;
            Paint paint = i == nearest ? selectedPaint : textPaint;
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(data.get(i)), centerX, baseline, paint);
        }
    }

    private int nearestRow() {
        if (data.isEmpty()) return 0;
        int row = Math.round(scrollOffset / (float) rowHeight);
        return Math.max(0, Math.min(row, data.size() - 1));
    }

    private int maxOffset() {
        return Math.max(0, data.size() - 1) * rowHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return super.onTouchEvent(event);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) {
                    scrollOffset += Math.round(lastY - event.getY());
                    scrollOffset = Math.max(-rowHeight, Math.min(scrollOffset, maxOffset() + rowHeight));
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFling) {
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                        // end exactly on a row
                        int end = Math.round(scroller.getFinalY() / (float) rowHeight) * rowHeight;
                        scroller.setFinalY(Math.max(0, Math.min(end, maxOffset())));
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    // a tap on a row above or below the middle moves it to the middle
                    int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
                    int rows = Math.round((event.getY() - centerY) / rowHeight);
                    int target = Math.max(0, Math.min(nearestRow() + rows, data.size() - 1));
                    scroller.startScroll(0, scrollOffset, 0, target * rowHeight - scrollOffset);
                    postInvalidateOnAnimation();
                    performClick();
                }
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void settle() {
        int target = nearestRow() * rowHeight;
        if (target == scrollOffset) {
            select(nearestRow());
        } else {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) settle();
        }
    }

    private void select(int position) {
        boolean changed = position != selectedPosition;
        selectedPosition = position;
        invalidate();
        if (changed && listener != null && position < data.size()) {
            listener.onItemSelected(this, data.get(position), position);
        }
    }
}
