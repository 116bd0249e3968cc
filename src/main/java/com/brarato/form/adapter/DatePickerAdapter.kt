/*
 * Binds each MonthItem to a fixed-size label in a horizontal month-shortcut list and shows the
 * second value of its month pair as the text. A selected item gets the theme colour for its text
 * and the themed background, and any other item gets dark text and the grey background. Each
 * background is built once per adapter on first use, and every row with that state reuses it.
 * Sizes come from the screen width and the system density.
 */
package com.brarato.form.adapter

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.screenWidth
import com.brarato.form.R
import com.brarato.form.model.helpers.MonthItem

class DatePickerAdapter(val context: Context, data: MutableList<MonthItem>) :
    BaseQuickAdapter<MonthItem, BaseViewHolder>(R.layout.item_label_layout, data) {

    private val shapeThemeDrawable: GradientDrawable by lazy {
        val shapeDraw = ResourceUtil.createShapeDrawable(
            null,
            null,
            2f,
            1f,
            ThemeCache.primary
        )
        shapeDraw
    }
    private val shapeGreyDrawable: GradientDrawable by lazy {
        val shapeDraw = ResourceUtil.createShapeDrawable(
            null,
            null,
            2f,
            1f,
            Color.TRANSPARENT,
            ContextCompat.getColor(mContext, R.color.background)
        )
        shapeDraw
    }

    override fun convert(helper: BaseViewHolder, item: MonthItem) {
        val tv = helper.getView<TextView>(R.id.labelTxt)

        // Each label is 21% wide with a 3% right margin of the screen width minus 16dp, so four
        // labels fill 96% of it; for example, at 1080px wide and density 3 that is (1080 - 48) *
        // 0.21 = 216px wide with a 30px margin.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        //宽度
        params.width = ((screenWidth() - dp2px(16f)) * 0.21).toInt()
        //高度
        params.height = dp2px(34f).toInt()

        val leftRight = ((screenWidth() - dp2px(16f)) * 0.03).toInt()

        //左/上/右/底部外边距
        params.setMargins(0, dp2px(10f).toInt(), leftRight, dp2px(10f).toInt())

        tv.layoutParams = params

        tv.text = item.month.second
        tv.setTextColor(
            if (item.isSelected) {
                ThemeCache.primary
            } else {
                ContextCompat.getColor(context, R.color.fontDark)
            }
        )

        tv.background = if (item.isSelected) {
            shapeThemeDrawable
        } else {
            shapeGreyDrawable
        }

    }

    /**
     * Converts dp with the system display metrics rather than with the adapter context; callers
     * truncate the Float result with toInt().
     */
    private fun dp2px(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

}
