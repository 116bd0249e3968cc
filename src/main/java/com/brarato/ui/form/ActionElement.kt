/*
 * A form row showing a title and a value text, where tapping the value runs a callback.
 * Builder-style setters store sizes, colours, icons, a hint and the action in fields and return
 * the element for chaining. convert applies them to the views each time the row is bound. A
 * disabled row overrides the value colour, drops the end icon and removes the click listener.
 */
package com.brarato.ui.form

import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.form.model.Element

/**
 * @see R.layout.element_action_text
 */
class ActionElement(tag: String = "") : Element<String>(tag) {
    /**
     * Sizes are sp values, since TextView.textSize interprets a float as sp.
     */
    private var nameSize = 14f//字
    private var valueSize = 14f

    /**
     * Stored as resolved colour ints, not as resource ids.
     */
    private var nameColor = findColor(R.color.fontDark)
    private var valueColor = findColor(R.color.fontDark)

    /**
     * 0 means no start icon, because setCompoundDrawablesWithIntrinsicBounds treats 0 as no
     * drawable.
     */
    private var drawableStart = 0
    /**
     * Drawn only while the row is enabled.
     */
    private var drawableEnd = R.drawable.ic_right
    private var action: ((ActionElement) -> Unit)? = null
    private var hint: CharSequence? = null

    init {
        setLayoutId(R.layout.element_action_text)
    }

    fun setSize(@Dimension(unit = Dimension.SP) nameSize: Float, @Dimension(unit = Dimension.SP) valueSize: Float) = apply {
        this.nameSize = nameSize
        this.valueSize = valueSize
    }

    /**
     * Takes resource ids and resolves them immediately, unlike setValueColor, which takes a ready
     * colour int.
     */
    fun setColor(@ColorRes nameColor: Int, @ColorRes valueColor: Int): ActionElement {
        this.nameColor = findColor(nameColor)
        this.valueColor = findColor(valueColor)
        return this
    }


    fun setValueColor(@ColorInt color: Int) = apply {
        valueColor = color
    }

    fun setHint(hint: CharSequence) = apply {
        this.hint = hint
    }

    fun drawableEnd(@DrawableRes drawable: Int) = apply {
        drawableEnd = drawable
    }

    fun drawableStart(@DrawableRes drawable: Int) = apply {
        drawableStart = drawable
    }

    fun action(action: ((ActionElement) -> Unit)) = apply {
        this.action = action
    }

    override fun convert(helper: BaseViewHolder) {

        super.convert(helper)
        val tvName = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val tvAction = helper.itemView.findViewById<TextView>(R.id.actionTxt)

        tvName.apply {
            text = title
            tvName.textSize = nameSize
            tvName.setTextColor(nameColor)
            setCompoundDrawablesWithIntrinsicBounds(drawableStart, 0, 0, 0)
        }

        tvAction.apply {
            // The qualified this@ActionElement is needed because inside apply a bare hint would
            // refer to the TextView's own hint.
            this.hint = this@ActionElement.hint
            text = value
            textSize =valueSize
        }

        // Both branches reset the colour, icon and listener, because a recycled view holder may
        // still carry the previous row's settings.
        if (isDisabled) {
            tvAction.setTextColor(findColor(R.color.fontLight))
            tvAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tvAction.setOnClickListener(null)
            tvAction.isClickable = false
        } else {
            tvAction.setTextColor(valueColor)
            tvAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableEnd, 0)
            // Passes this element to the callback so it can read or update the value; with no
            // action set, a tap does nothing.
            tvAction?.setOnClickListener {
                action?.invoke(this@ActionElement)
            }
        }

    }
}
