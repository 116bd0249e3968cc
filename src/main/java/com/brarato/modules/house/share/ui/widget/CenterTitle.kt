/*
 * Builds a row of clickable text tabs for a title bar's centre. The local mark function restyles
 * every tab at once, so only one is highlighted: the first at start, and afterwards the last one
 * tapped. onSelected fires only on taps, never for the first selection.
 */
package com.brarato.modules.house.share.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.getDp

/**
 * Tabs for a title bar's centre: one label per title; a tap marks it and reports its index.
 */
fun setCustomCenterTitle(context: Context, titles: List<String>, onSelected: (Int) -> Unit): View {
    val layout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
    }
    val tabs = titles.map { title ->
        TextView(context).apply {
            text = title
            textSize = 16f
            setPadding(getDp(12), 0, getDp(12), 0)
            gravity = Gravity.CENTER
        }
    }
    // Gives the tab at the selected index the theme colour and bold text and resets the rest; an
    // index out of range leaves all of them plain.
    fun mark(selected: Int) = tabs.forEachIndexed { i, tab ->
        tab.setTextColor(if (i == selected) ThemeCache.primary else ContextCompat.getColor(context, R.color.fontDark))
        tab.typeface = if (i == selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
    tabs.forEachIndexed { index, tab ->
        tab.setOnClickListener {
            mark(index)
            onSelected(index)
        }
        layout.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }
    // With no titles this marks nothing and returns an empty row.
    mark(0)
    return layout
}
