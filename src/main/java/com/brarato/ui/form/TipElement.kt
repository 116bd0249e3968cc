/*
 * Shows title as a tip text whose colour, size, start icon and background can be set through
 * chained setters before binding. convert applies these settings to the tipTxt view and hands the
 * holder to the base class last.
 */
package com.brarato.ui.form

import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.ext.setDrawableStart
import com.brarato.form.model.Element

open class TipElement(tag: String = "") : Element<String>(tag) {

    init {
        layoutId = R.layout.element_tip
        isDecoration = false
    }

    /**
     * When false, convert pads the item by elementMargin on all sides and gives the text a rounded
     * light yellow background.
     */
    private var isOverScreen = true

    private var textColor = R.color.tipText

    private var backgroundColor: Int? = null

    /**
     * 0 means no start drawable.
     */
    private var drawableStart: Int = 0

    private var textSize = 12f

    fun setOverScreen(isOverScreen: Boolean): TipElement {
        this.isOverScreen = isOverScreen
        return this
    }

    fun setTextColor(textColor: Int): TipElement {
        this.textColor = textColor
        return this
    }

    fun setBackgroundColor(backgroundColor: Int): TipElement {
        this.backgroundColor = backgroundColor
        return this
    }

    fun setDrawableStart(drawableStart: Int): TipElement {
        this.drawableStart = drawableStart
        return this
    }


    fun setTextSize(textSize: Float): TipElement {
        this.textSize = textSize
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        if (!isOverScreen) {
            val elementMargin =
                context.resources.getDimension(R.dimen.elementMargin).toInt()
            helper.itemView.setPadding(elementMargin, elementMargin, elementMargin, elementMargin)
            helper.itemView.findViewById<TextView>(R.id.tipTxt)
                .setBackgroundResource(R.drawable.corner_4_solid_light_yellow)
        }

        val tip = helper.itemView.findViewById<TextView>(R.id.tipTxt)
        if (drawableStart != 0) {
            tip.setDrawableStart(drawableStart)
        }

        tip.text = title
        // TextView.setTextSize(float) reads the size in scaled pixels, so the default is 12sp.
        tip.setTextSize(textSize)
        tip.setTextColor(findColor(textColor))
        // This is applied after the isOverScreen background, so a set colour replaces that
        // drawable.
        backgroundColor?.also {
            tip.setBackgroundColor(findColor(it))
        }

        // Lets links inside the text respond to taps.
        tip.movementMethod = LinkMovementMethod.getInstance()
        super.convert(helper)
    }
}
