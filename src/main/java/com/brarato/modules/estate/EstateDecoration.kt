package com.brarato.modules.estate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.findColor

interface EstateDecorationCallback {
    /** The letter of the group the item at pos belongs to. */
    fun getGroupFirstLine(pos: Int): String?

    /** Items of one group share an id. */
    fun getGroupId(pos: Int): Int?
}

/**
 * Keeps the letter of the topmost group pinned over the list; the next group's letter pushes it
 * up. Outside meter mode the first row (all estates) has no letter, so nothing is pinned over it.
 */
class EstateDecoration(
    context: Context,
    private val isMeter: Boolean,
    private val callback: EstateDecorationCallback
) : RecyclerView.ItemDecoration() {

    private val height = getDp(32)
    private val background = Paint().apply { color = findColor(R.color.background) }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = findColor(R.color.fontDark)
        textSize = 14 * context.resources.displayMetrics.scaledDensity
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val first = parent.getChildAt(0) ?: return
        val pos = parent.getChildAdapterPosition(first)
        if (pos == RecyclerView.NO_POSITION || (!isMeter && pos == 0)) return
        val letter = callback.getGroupFirstLine(pos) ?: return
        var bottom = height
        // the next row starting another group pushes the pinned letter up
        val next = parent.getChildAt(1)
        if (next != null && callback.getGroupId(pos + 1) != callback.getGroupId(pos) && next.top < height) {
            bottom = next.top
        }
        c.drawRect(0f, (bottom - height).toFloat(), parent.width.toFloat(), bottom.toFloat(), background)
        c.drawText(letter, getDp(16).toFloat(), bottom - (height - text.textSize) / 2, text)
    }
}
