/*
 * Shows a single read-only line of text as a form element. Each setter stores one display setting
 * and returns the same instance, so calls can be chained. When the adapter binds the row, convert
 * applies those settings to the TextView with id textView in the element_simple_text layout. It
 * then runs the free-style block, so that block can override any of them, and attaches the click
 * action. The companion factories preset three common looks.
 */
package com.brarato.ui.form

import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.ext.findColor
import com.brarato.ext.setBold
import com.brarato.form.model.Element

/**
 * A simple text element
 */
class TxtElement(val text: CharSequence) : Element<String>("") {

    private var custom: ((TextView) -> Unit)? = null

    private var action: (() -> Unit)? = null

    /**
     * Holds a color resource id, not an ARGB value; convert resolves it through findColor at bind
     * time, and backColor works the same way.
     */
    private var textColor = R.color.fontLight

    /**
     * Goes through TextView.textSize, so the value is read in sp units.
     */
    private var textSize = 12F

    private var gravity = Gravity.CENTER_VERTICAL

    private var bold = false

    private var backColor = R.color.white

    private var singleLine = false

    init {
        layoutId = R.layout.element_simple_text
        isDecoration = false
    }

    fun setTextColor(textColor: Int): TxtElement {
        this.textColor = textColor
        return this
    }

    fun setTextSize(textSize: Float): TxtElement {
        this.textSize = textSize
        return this
    }

    fun setGravity(gravity: Int): TxtElement {
        this.gravity = gravity
        return this
    }

    fun setBold(bold: Boolean): TxtElement {
        this.bold = bold
        return this
    }

    fun setBackgroundColor(color: Int): TxtElement {
        this.backColor = color
        return this
    }

    fun setSingleLine(single: Boolean): TxtElement {
        this.singleLine = single
        return this
    }

    /**
     * The block runs in convert after every built-in setting, so whatever it sets on the TextView
     * wins over the setters above.
     */
    fun onFreeStyle(custom: TextView.() -> Unit): TxtElement {
        this.custom = custom
        return this
    }

    fun action(action: () -> Unit): TxtElement {
        this.action = action
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        val textView = helper.itemView.findViewById<TextView>(R.id.textView)
        textView.text = text
        textView.textSize = textSize
        textView.setBold(bold)
        textView.gravity = gravity
        textView.setTextColor(findColor(textColor))
        textView.setBackgroundColor(findColor(backColor))
        textView.isSingleLine = singleLine
        // Applied on every bind, but it only shortens visible text when the view limits its lines,
        // for example after setSingleLine(true).
        textView.ellipsize = TextUtils.TruncateAt.END
        custom?.invoke(textView)
        // The listener is installed even without an action, and it reads the action field at click
        // time, so a click with no action does nothing.
        textView.setOnClickListener { action?.run { this() } }
        super.convert(helper)
    }

    companion object {

        /**
         * 轻量的标题，（如：基本信息，联系人信息）
         */
        fun lightTitle(text: CharSequence): TxtElement {
            // The height is 40dp, and the background color resource is background instead of the
            // default white.
            return TxtElement(text).setGravity(Gravity.CENTER_VERTICAL).setBackgroundColor(R.color.background).apply { setHeight { 40.dp } }
        }

        /**
         * Slogan
         */
        fun slogan(text: CharSequence): TxtElement {
            // Sets the 15dp top padding through onFreeStyle, so it runs after the built-in
            // settings and applies on every bind. Together with the 80dp height, it moves the
            // centered text down from the top edge.
            return TxtElement(text)
                    .setTextSize(12F)
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setBackgroundColor(R.color.background)
                    .onFreeStyle {
                        setPadding(0, 15.dp, 0, 0)
                    }
                    .apply { setHeight { 80.dp } }
        }

        /**
         * Uses the fontDark color instead of the default fontLight, with a 50dp row height.
         */
        fun item(text: CharSequence): TxtElement {
            return TxtElement(text).setTextColor(R.color.fontDark).apply { setHeight { 50.dp } }
        }
    }

}
