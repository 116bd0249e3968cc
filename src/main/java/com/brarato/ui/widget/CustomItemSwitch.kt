/*
 * Builds a row from a title, a toggle button and an optional divider, configured from XML
 * attributes at inflation and adjustable later through setters. The init block inflates the layout
 * and reads the title, the initial checked state and the divider visibility from the styled
 * attributes. It then gives the toggle a two-state drawable on its right side.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.brarato.R
import com.brarato.base.utils.ResourceUtil
import com.brarato.form.drawable.SwitchThemeDrawable

/**
 * @描述 标题、开关和分割线组合的控件
 */

class CustomItemSwitch(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
        private lateinit var tvTitle: TextView
    lateinit var toggleBtn: ToggleButton
        private set
    private lateinit var dividerView: View

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_item_switch, this, true)
        tvTitle = view.findViewById(R.id.tv_title)
        toggleBtn = view.findViewById(R.id.toggleBtn)
        dividerView = view.findViewById(R.id.divider)

        // This typed array is recycled at the end of init, after every attribute has been read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomItemSwitch)
        setBackgroundResource(R.color.white)
        val titleName = array.getString(R.styleable.CustomItemSwitch_cis_title)
        // Both booleans default to false, so if an attribute is missing the switch starts off and
        // the divider is GONE, taking up no space.
        val isSwitch = array.getBoolean(R.styleable.CustomItemSwitch_cis_toggleOn, false)
        val isDivider = array.getBoolean(R.styleable.CustomItemSwitch_cis_show_divider, false)
        tvTitle.text = titleName
        toggleBtn.isChecked = isSwitch
        dividerView.visibility = if (isDivider) View.VISIBLE else View.GONE

        val themeDrawable = SwitchThemeDrawable()
        val uncheckDrawable = context.getDrawable(R.drawable.ic_switch_off)!!
        // The bounds are set to the drawable's minimum size because setCompoundDrawables, unlike
        // its intrinsic-bounds variant, uses whatever bounds the drawable already has.
        val switchDrawable = ResourceUtil.getSelectedDrawable(themeDrawable, uncheckDrawable).apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        toggleBtn.setCompoundDrawables(null, null, switchDrawable, null)
        array.recycle()
    }

    val title: TextView get() = tvTitle


    fun setTitleName(titleName: String) {
        tvTitle.text = titleName
    }


    fun setToggleOn(isChecked: Boolean) {
        toggleBtn.isChecked = isChecked
    }
}
