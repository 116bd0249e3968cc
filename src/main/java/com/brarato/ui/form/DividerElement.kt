/*
 * Renders a form row as a plain colored strip whose height, margins and color depend on one of
 * four kinds picked through the companion factories, since the constructor is private. init
 * assigns the shared divider layout and calls setDecoration(false), and convert resizes and
 * recolors the row's item view before running the base binding.
 */
package com.brarato.ui.form

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.matchParent
import com.brarato.ext.findColor
import com.brarato.form.model.Element
import android.view.View

/**
 * <pre>
 *     @desc    : 分割线
 * </pre>
 */
class DividerElement private constructor(val type: Int, val height: Float = 0f, val color: Int = R.color.white) : Element<Any>("") {
    companion object {
        private const val LINE = 0
        private const val GAP = 1
        private const val SPACE = 2
        private const val BOTTOM = 3

        fun line(): DividerElement = DividerElement(LINE)

        fun gap(): DividerElement = DividerElement(GAP)

        fun bottom(): DividerElement = DividerElement(BOTTOM)

        /**
         * Only the space kind uses height and color; the other kinds ignore them. For example,
         * space(8f) gives a strip getDp(8f) tall, truncated to an Int, in the given color
         * resource.
         */
        fun space(height: Float, color: Int = R.color.white): DividerElement = DividerElement(SPACE, height, color)
    }

    init {
        setLayoutId(R.layout.element_divider)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        // A type outside the four constants leaves the item view's size and color unchanged.
        when (type) {
            LINE -> setLine(helper.itemView)
            GAP -> setGap(helper.itemView)
            SPACE -> setSpace(helper.itemView)
            BOTTOM -> setBottom(helper.itemView)
        }
        super.convert(helper)
    }

    private fun setLine(view: View) {
        val params = LinearLayout
                .LayoutParams(matchParent(), getDp(0.5f).toInt())
        // The 0.5dp height is truncated by toInt, and the 16dp side margins inset the hairline
        // from both edges.
        params.setMargins(getDp(16), 0, getDp(16), 0)
        view.layoutParams = params
        view.setBackgroundColor(findColor(R.color.strokeLine))
    }

    private fun setGap(view: View) {
        view.layoutParams = LinearLayout
                .LayoutParams(matchParent(), getDp(10))
        view.setBackgroundColor(findColor(R.color.background))
    }

    private fun setSpace(view: View) {
        view.layoutParams = LinearLayout
                .LayoutParams(matchParent(), getDp(height).toInt())
        view.setBackgroundColor(findColor(color))
    }

    private fun setBottom(view: View) {
        view.layoutParams = LinearLayout
                .LayoutParams(matchParent(), getDp(80))
        view.setBackgroundColor(findColor(R.color.background))
    }
}
