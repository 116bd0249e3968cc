/*
 * Draws its letters in equal-height slots that share the view's height and maps each touch back to
 * a slot. A touch down or move selects the slot under the finger, clamped to the list, and reports
 * it. Moving within the same slot reports nothing new, while every down reports again. setLetters
 * clears the selection, and setSelected moves the highlight without a report.
 */
package com.brarato.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.findColor

/**
 * The A-Z side bar: the letters one under another, the selected one in the theme colour; touching
 * or sliding over a letter reports its position and letter.
 */
class IndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var letters: Array<String> = emptyArray()
        private set

    /**
     * -1 means nothing is selected, since no slot has that index.
     */
    private var selected = -1
    private var listener: ((pos: Int, char: String) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * context.resources.displayMetrics.scaledDensity
    }

    fun setLetters(letters: Array<String>) {
        this.letters = letters
        selected = -1
        invalidate()
    }

    fun setSelected(index: Int) {
        if (selected != index) {
            selected = index
            invalidate()
        }
    }

    fun onIndexChange(listener: (pos: Int, char: String) -> Unit) {
        this.listener = listener
    }

    /**
     * Each slot is the height divided by the letter count; for example, 26 letters on 520 px gives
     * 20 px.
     */
    private fun itemHeight() = if (letters.isEmpty()) 0f else height.toFloat() / letters.size

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = itemHeight()
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == selected) ThemeCache.primary else findColor(R.color.fontDark)
            // The baseline is the slot's top plus half of the slot height plus the text size. For
            // slot 0 of 20 px with 12 px text this gives 16.
            canvas.drawText(letter, width / 2f, h * i + (h + paint.textSize) / 2, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no letters, touches are ignored, so itemHeight's 0 is never used as a divisor.
        if (letters.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // A finger above or below the bar, such as y = -5 or past the bottom, clamps to
                // the first or last letter.
                val index = (event.y / itemHeight()).toInt().coerceIn(0, letters.size - 1)
                if (index != selected || event.action == MotionEvent.ACTION_DOWN) {
                    setSelected(index)
                    listener?.invoke(index, letters[index])
                }
            }
        }
        // Returning true for the down event keeps the move events of that gesture coming to this
        // view.
        return true
    }
}
