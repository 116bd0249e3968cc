/*
 * Shows a white header row inflated from custom_title_layout, with a title, a tip text, and an
 * optional left line, right arrow and bottom border. The constructor reads the CustomTitle styled
 * attributes once and sets texts and visibilities. It then applies a size mode, which may also
 * change the background and the title colour. After construction, callers adjust the row through
 * the public title and tip TextViews and chainable methods that return the same instance. The
 * companion builds titles in code and gives LinearLayout parameters for them.
 */
package com.brarato.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.findColor

/**
 * @ClassName CustomTitle
 * @Description 用于列表分割的Title
 */
class CustomTitle(context: Context, attr: AttributeSet?) : RelativeLayout(context, attr) {

    private val vLeftLine: View
    val txtTitle: TextView
    private val txtTip: TextView
    private val imgRightArrow: ImageView
    private val vBorderBottom: View

    val tipTxt: TextView
        get() = txtTip

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.custom_title_layout, this, true)
        vLeftLine = root.findViewById(R.id.v_left_line)
        txtTitle = root.findViewById(com.brarato.yiguanjia.R.id.txt_title)
        txtTip = root.findViewById(com.brarato.yiguanjia.R.id.txt_tip)
        imgRightArrow = root.findViewById(R.id.img_right_icon)
        vBorderBottom = root.findViewById(R.id.v_border_bottom)

        // Indices are positions in R.styleable.CustomTitle. With a null attribute set, title and
        // tip are empty, all three optional views are GONE and mode is 0.
        val a = context.obtainStyledAttributes(attr, R.styleable.CustomTitle)
        setBackgroundResource(R.color.white)

        val title = a.getString(5)
        val mode = a.getInteger(4, 0)

        val tipText = a.getString(3)
        val leftLineVisible = a.getBoolean(1, false)
        val imgRightArrowVisible =
            a.getBoolean(2, false)
        val borderBottom = a.getBoolean(0, false)

        txtTitle.text = title
        txtTip.text = tipText
        // GONE rather than INVISIBLE, so hidden parts take no space.
        vLeftLine.visibility = if (leftLineVisible) View.VISIBLE else View.GONE
        imgRightArrow.visibility = if (imgRightArrowVisible) View.VISIBLE else View.GONE
        vBorderBottom.visibility = if (borderBottom) View.VISIBLE else View.GONE

        // 标题样式：0 普通，1 大号，2 小号
        when (mode) {
            0 -> {
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                txtTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }

            1 -> {
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                txtTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }

            2 -> {
                // Runs after the white background set above, so it replaces that background for
                // this mode only. The tip keeps its own colour and typeface.
                setBackgroundResource(R.color.background)
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                txtTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                txtTitle.setTextColor(findColor(R.color.fontLight))
                txtTitle.setTypeface(null, Typeface.NORMAL)
            }
        }


        a.recycle()
    }

    companion object {
        fun createCustomTitle(context: Context, title: String, subTitle: String?): CustomTitle {
            val customTitle = CustomTitle(context, null).apply {
                txtTitle.text = title
                if (subTitle != null) {
                    tipTxt.text = subTitle
                }
            }
            return customTitle
        }

        fun withLinearMargin20(): LinearLayout.LayoutParams {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(50))
            params.setMargins(getDp(20), 0, getDp(20), 0)
            return params
        }

        fun withTipLinearMargin20(): LinearLayout.LayoutParams {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(40))
            // Only the height of 40 is set; no margins are applied.
            return params
        }

    }

    fun withTipType(): CustomTitle {
        // Similar to mode 2, but at 14sp and with horizontal padding of 20 on the title. The tip
        // text is left as it is.
        setBackgroundResource(R.color.background)
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        txtTitle.setTypeface(null, Typeface.NORMAL)
        txtTitle.setTextColor(findColor(R.color.fontLight))
        txtTitle.setPadding(getDp(20), 0, getDp(20), 0)
        return this
    }

    fun withLine(): CustomTitle {
        vLeftLine.visibility = View.VISIBLE
        return this
    }

    fun withMargin(): CustomTitle {
        // LayoutParams resolves to RelativeLayout.LayoutParams here and is set on this view
        // itself, with height 50 and margins of 20 on the left and right.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, getDp(50))
        params.setMargins(getDp(20), 0, getDp(20), 0)
        layoutParams = params
        return this
    }

}
