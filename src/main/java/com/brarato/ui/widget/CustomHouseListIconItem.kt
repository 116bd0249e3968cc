/*
 * Builds a list row from a layout with a left icon, a title, a subtitle and a bottom line, and
 * exposes each part so callers can fill it or hide it directly. The only constructor takes an
 * AttributeSet, so the row can be created from XML.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brarato.R

/**
 * @描述 左侧显示图标 右侧显示标题和副标题的列表项
 */

class CustomHouseListIconItem : RelativeLayout {

    private lateinit var imgLeftIcon: ImageView
    lateinit var txtTitle: TextView
        private set
    lateinit var txtSubTitle: TextView
        private set
    private lateinit var vStrokeLine: View

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Passing true attaches the inflated layout to this RelativeLayout, so the lookups on the
        // returned view find the child views.
        val view = LayoutInflater.from(context).inflate(R.layout.custom_list_house_icon_item, this, true)
        imgLeftIcon = view.findViewById(R.id.img_left_icon)
        txtTitle = view.findViewById(R.id.txt_title)
        txtSubTitle = view.findViewById(R.id.txt_sub_title)
        vStrokeLine = view.findViewById(R.id.v_stroke_line)
        setBackgroundResource(R.color.white)

    }


    val leftIcon: ImageView get() = imgLeftIcon


    val bottomBorder: View get() = vStrokeLine
}
