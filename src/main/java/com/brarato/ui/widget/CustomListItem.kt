/*
 * Shows a white selectable row inflated from custom_list_item, with an optional left icon, a
 * title, a tip text, a right arrow and a divider. The constructor reads the CustomListItem styled
 * attributes once to set texts and visibilities. Afterwards, callers adjust the row through the
 * exposed title and tip TextViews and through chainable methods that return the same instance. The
 * companion builds rows in code with a null attribute set and supplies LinearLayout parameters for
 * them.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setVisible

/**
 * @ClassName CustomListItem
 * @Description 用于选择的ItemView
 */
class CustomListItem(context: Context, attr: AttributeSet?) : RelativeLayout(context, attr) {

    private val imgLeftIcon: ImageView
    private val txtTitle: TextView
    private val txtTip: TextView
    private val imgRightIcon: ImageView
    private val strokeLine: View

    val titleTxt: TextView
        get() = txtTitle

    val tipTxt: TextView
        get() = txtTip

    init {
        // With attachToRoot true, the inflated views become children of this layout, so the
        // lookups below search this view's subtree.
        val root = LayoutInflater.from(context).inflate(R.layout.custom_list_item, this, true)
        imgLeftIcon = root.findViewById(R.id.img_left_icon)
        txtTitle = root.findViewById(R.id.tx_title)
        txtTip = root.findViewById(com.brarato.yiguanjia.R.id.tx_tip)
        imgRightIcon = root.findViewById(R.id.img_right_icon)
        strokeLine = root.findViewById(R.id.v_border)

        // Indices below are positions in R.styleable.CustomListItem. With a null attribute set
        // every getter returns its default: the tip is shown, and the left icon, right icon and
        // divider are hidden.
        val a = context.obtainStyledAttributes(attr, R.styleable.CustomListItem)
        setBackgroundResource(R.color.white)
        //左边图标初始化
        var leftIconVisible = a.getBoolean(1, false)
        imgLeftIcon.setVisible(leftIconVisible)
        if (leftIconVisible) {
            val leftIcon =
                a.getResourceId(0, R.drawable.ic_right)
            if (leftIcon != -1) {
                imgLeftIcon.setImageDrawable(ContextCompat.getDrawable(context, leftIcon))
            }
        }
        //标题初始化
        txtTitle.text = a.getString(7)

        //说明文字初始化
        val tipVisible = a.getBoolean(6, true)
        txtTip.setVisible(tipVisible)
        if (tipVisible) {
            txtTip.text = a.getString(5)
        }
        //右边图标初始化
        var rightIconVisible =
            a.getBoolean(2, false)
        imgRightIcon.setVisible(rightIconVisible)
        // The drawable is always ic_right; only the visibility comes from attributes.
        imgRightIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_right))

        //分割线Item
        strokeLine.setVisible(a.getBoolean(4, false))

        // Recycled only after every read above.
        a.recycle()
    }


    fun setRightIconVisible(rightIconVisible: Boolean): CustomListItem {
        imgRightIcon.setVisible(rightIconVisible)
        return this
    }

    companion object {
        fun createCustomListItem(
            context: Context,
            title: String,
            subTitle: String?
        ): CustomListItem {
            // With a null attribute set the tip stays visible, so it shows empty text unless
            // subTitle is given.
            val customTitle = CustomListItem(context, null).apply {
                titleTxt.text = title
                if (subTitle != null) {
                    tipTxt.text = subTitle
                }
            }
            return customTitle
        }

        fun withLinearMargin20(): LinearLayout.LayoutParams {
            // Height 50 and side margins 20, both passed through getDp. These are for a
            // LinearLayout parent, unlike withMargin, which sets height 60 on the row itself.
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(50))
            params.setMargins(getDp(20), 0, getDp(20), 0)
            return params
        }
    }

    fun withMargin(): CustomListItem {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, getDp(60))
        params.setMargins(getDp(20), 0, getDp(20), 0)
        layoutParams = params
        return this
    }

    fun withLine(): CustomListItem {
        strokeLine.visibility = View.VISIBLE
        return this
    }

    fun withRightArrow(): CustomListItem {
        imgRightIcon.visibility = View.VISIBLE
        return this
    }

}
