package com.brarato.ui.adapter.decoration

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A 10dp gap above every row of a list of cards.
 */
class NewDecoration : RecyclerView.ItemDecoration() {

    private val gap = (10 * Resources.getSystem().displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = gap
    }
}
