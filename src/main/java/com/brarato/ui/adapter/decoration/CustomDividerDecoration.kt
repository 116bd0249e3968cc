/*
 * Draws a divider bar of fixed pixel height below RecyclerView rows. getItemOffsets reserves that
 * height under every item, and onDraw paints a rectangle into the reserved gap. The rectangle is
 * inset by the margin from both padded edges. Both dp sizes are converted once at construction
 * with the system display metrics.
 */
package com.brarato.ui.adapter.decoration

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CustomDividerDecoration @JvmOverloads constructor(
    marginLeftRight: Float = 0f,
    dividerHeight: Float = 0.1f,
    private val dividerColor: Int = Color.parseColor("#DCE1EB"),
    private val isLastDividerShow: Boolean = false,
    private val headViewCount: Int = 0
) : RecyclerView.ItemDecoration() {
    private val mMargin: Int = dp2px(marginLeftRight)
    private val mDividerHeight: Int = dp2px(dividerHeight)
    private val dividerPaint: Paint = Paint().apply {
        color = dividerColor
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Every item gets this bottom gap, including head views and the last row, even when onDraw
        // leaves the gap unpainted.
        outRect.bottom = mDividerHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        val left = parent.paddingLeft + mMargin
        val right = parent.width - parent.paddingRight - mMargin
        // Example: 5 attached children, 1 head view, last hidden: end = 4, so children 1
        // to 3 are drawn.
        val end = if (isLastDividerShow) childCount else childCount - 1
        // The indexes are positions among the currently attached children, so the skipped head
        // views are the first headViewCount children on screen.
        for (i in (if (headViewCount == 0) 0 else headViewCount) until end) {
            val childView = parent.getChildAt(i)
            c.drawRect(
                left.toFloat(),
                childView.bottom.toFloat(),
                right.toFloat(),
                (childView.bottom + mDividerHeight).toFloat(),
                dividerPaint
            )
        }
    }

    private fun dp2px(dp: Float): Int {
        val px: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
        // Any non-zero size below one pixel is drawn as a single pixel
        return if (px != 0f && px < 1f) 1 else px.toInt()
    }
}
