/*
 * A filter bar that shows a row of equal-width tab labels above a frame holding every filter's
 * view, with at most one view visible. setDropDownMenu builds the tabs and the views in the same
 * order, so tab i opens child i of the frame. Tapping the open tab closes it and tapping any other
 * tab opens that one. `current` holds the open index, or -1 when the menu is closed, and both
 * isShowing and setTabText read it.
 */
package com.brarato.filter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.getDp

/**
 * A row of tabs, one per filter, with the open filter's view shown below them.
 */
class DropDownMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val tabs = LinearLayout(context)
    private val popup = FrameLayout(context)
    /**
     * Set to the tab's index by open() and reset to -1 by closeMenu.
     */
    private var current = -1
    private var onShow: ((Int) -> Unit)? = null

    val isShowing: Boolean
        get() = current != -1

    init {
        orientation = VERTICAL
        addView(tabs, LayoutParams(LayoutParams.MATCH_PARENT, 44.getDp()))
        addView(popup, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        popup.visibility = View.GONE
    }

    fun setDropDownMenu(titles: List<String>, views: List<View>, supportSorts: List<Boolean>) {
        // Both rows are cleared so that calling setup again replaces the tabs instead of adding to
        // them.
        tabs.removeAllViews()
        popup.removeAllViews()
        titles.forEachIndexed { i, title ->
            val tab = TextView(context)
            tab.text = title
            tab.gravity = Gravity.CENTER
            tab.setOnClickListener { if (current == i) closeMenu(false) else open(i) }
            // Zero width with weight 1 gives every tab an equal share, so three titles get a third
            // of the row each.
            tabs.addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            views[i].visibility = View.GONE
            popup.addView(views[i], FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun open(position: Int) {
        for (i in 0 until popup.childCount) {
            // Only the chosen child stays visible, and child i is the view added for tab i.
            popup.getChildAt(i).visibility = if (i == position) View.VISIBLE else View.GONE
        }
        popup.visibility = View.VISIBLE
        current = position
        // The listener runs after current is set, so isShowing is already true inside it.
        onShow?.invoke(position)
    }

    fun setOnPopupMenuShow(action: (Int) -> Unit) {
        onShow = action
    }

    /**
     * Sets the text of the open tab; a tab with no value is drawn as unset.
     */
    fun setTabText(text: String, isValueNull: Boolean) {
        // When no tab is open, getChildAt(-1) returns null and the method returns early.
        val tab = tabs.getChildAt(current) as? TextView ?: return
        tab.text = text
        tab.setTextColor(if (isValueNull) ContextCompat.getColor(context, android.R.color.darker_gray) else ThemeCache.primary)
    }

    fun closeMenu(isValueNull: Boolean) {
        // The child views keep their visibility until the next open() sets it again.
        popup.visibility = View.GONE
        current = -1
    }
}
