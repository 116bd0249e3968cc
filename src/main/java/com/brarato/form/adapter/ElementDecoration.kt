package com.brarato.form.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarato.form.helper.Form

/**
 * A hairline under each form row whose element keeps its decoration, inset 16dp on both sides.
 */
class ElementDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = 0xFFEEEEEE.toInt() }

    private fun decorated(parent: RecyclerView, view: View): Boolean {
        val adapter = parent.adapter as? Form.FormAdapter ?: return false
        val position = parent.getChildAdapterPosition(view)
        return position != RecyclerView.NO_POSITION && adapter.elementAt(position)?.isDecoration == true
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (decorated(parent, view)) 1 else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val inset = 16 * parent.resources.displayMetrics.density
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!decorated(parent, child)) continue
            val top = child.bottom.toFloat()
            c.drawRect(child.left + inset, top, child.right - inset, top + 1, paint)
        }
    }
}
