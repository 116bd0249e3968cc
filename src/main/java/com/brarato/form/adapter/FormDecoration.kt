package com.brarato.form.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The form's row divider for any list: a hairline under every row but the last, inset 16dp on
 * both sides.
 */
class FormDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = 0xFFEEEEEE.toInt() }

    private fun divided(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position != RecyclerView.NO_POSITION && position < count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (divided(parent, view)) 1 else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val inset = 16 * parent.resources.displayMetrics.density
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!divided(parent, child)) continue
            val top = child.bottom.toFloat()
            c.drawRect(child.left + inset, top, child.right - inset, top + 1, paint)
        }
    }
}
