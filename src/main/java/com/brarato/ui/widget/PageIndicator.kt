/*
 * Draws a fixed number of dots in a row and highlights one of them. select() stores the index and
 * invalidates, so the next onDraw repaints the dots with new alpha values. onMeasure sizes the
 * view from the same radius, gap and count that onDraw uses to place them.
 */
package com.brarato.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.brarato.base.utils.ext.dp

/**
 * A row of white dots for the guide pages; the selected one is opaque, the others faded.
 */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    // The guide has three pages.
    private val count = 3
    private var selected = 0
    private val radius = 3.dp.toFloat()
    private val gap = 8.dp
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun select(position: Int) {
        selected = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val diameter = (radius * 2).toInt()
        val width = paddingLeft + paddingRight + diameter * count + gap * (count - 1)
        val height = paddingTop + paddingBottom + diameter
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        for (i in 0 until count) {
            // Each centre steps by one diameter plus the gap. With a 3dp radius and an 8dp gap,
            // the centres sit at paddingLeft plus 3, 17 and 31dp.
            val cx = paddingLeft + radius + i * (radius * 2 + gap)
            // An index outside 0 until count leaves every dot faded.
            paint.alpha = if (i == selected) 255 else 100
            canvas.drawCircle(cx, cy, radius, paint)
        }
    }
}
