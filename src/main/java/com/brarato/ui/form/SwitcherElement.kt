/*
 * Renders a titled two-option control built from a RadioGroup holding two RadioButtons. Options, a
 * label converter and an optional veto callback are set through chained setters before binding.
 * convert restyles both buttons, restores the checked button from value with the listener
 * detached, and applies the disabled state. It then installs a listener that asks onSwitch before
 * committing a new option to value, and puts the previous check back when the switch is refused.
 */
package com.brarato.ui.form

import android.graphics.Color
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.form.model.Element

class SwitcherElement<T>(tag: String) : Element<T>(tag) {

    init {
        layoutId = R.layout.element_swither
        isDecoration = false
    }

    private var option1: T? = null
    private var option2: T? = null
    private var converter: ((T) -> String)? = null
    /**
     * Veto hook: returning false rejects the switch. When it is absent, every switch is accepted.
     */
    private var onSwitch: ((T) -> Boolean)? = null

    fun setOptions(option1: T, option2: T): SwitcherElement<T> {
        this.option1 = option1
        this.option2 = option2
        return this
    }

    fun setOptionToString(converter: (T) -> String): SwitcherElement<T> {
        this.converter = converter
        return this
    }

    fun onSwitch(onSwitch: ((T) -> Boolean)): SwitcherElement<T> {
        this.onSwitch = onSwitch
        return this
    }

    /**
     * The left and right pairs round only their outer corners, so the two buttons join as one
     * control. The Theme variants are filled with the primary colour, while the Normal ones are
     * only outlined in it.
     */
    private val leftCornerThemeDrawable by lazy {
        ResourceUtil.createCornerDrawable(
            cornerTopLeft = 2f,
            cornerBottomLeft = 2f,
            bgColor = ThemeCache.primary,
        )
    }

    private val leftCornerNormalDrawable by lazy {
        ResourceUtil.createCornerDrawable(
            cornerTopLeft = 2f,
            cornerBottomLeft = 2f,
            strokeWidth = 1f,
            strokeColor = ThemeCache.primary,
        )
    }

    private val rightCornerThemeDrawable by lazy {
        ResourceUtil.createCornerDrawable(
            cornerTopRight = 2f,
            cornerBottomRight = 2f,
            bgColor = ThemeCache.primary,
        )
    }

    private val rightCornerNormalDrawable by lazy {
        ResourceUtil.createCornerDrawable(
            cornerTopRight = 2f,
            cornerBottomRight = 2f,
            strokeWidth = 1f,
            strokeColor = ThemeCache.primary,
        )
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.nameTxt).text = title

        val rb1 = helper.itemView.findViewById<RadioButton>(R.id.rb1)
        val rb2 = helper.itemView.findViewById<RadioButton>(R.id.rb2)

        option1?.run { rb1.text = converter?.invoke(this) }
        option2?.run { rb2.text = converter?.invoke(this) }

        // Both buttons share one state-dependent text colour built from white and the primary
        // colour.
        val checkedColor = ResourceUtil.getSelectedCheckColor(Color.WHITE, ThemeCache.primary)
        rb1.setTextColor(checkedColor)
        rb2.setTextColor(checkedColor)

        // Each button gets a state-dependent background built from its filled and outlined pair.
        rb1.background = ResourceUtil.getSelectedDrawable(leftCornerThemeDrawable, leftCornerNormalDrawable)
        rb2.background = ResourceUtil.getSelectedDrawable(rightCornerThemeDrawable, rightCornerNormalDrawable)


        val group = helper.itemView.findViewById<RadioGroup>(R.id.group)
        // Removing the listener before clearCheck and the re-check keeps this binding's restore
        // from being handled as a user switch by a listener left over from an earlier binding.
        group.setOnCheckedChangeListener(null)
        group.clearCheck()

        // If value matches neither option, both buttons stay unchecked.
        if (value != null && value == option1) {
            rb1.isChecked = true
        }

        if (value != null && value == option2) {
            rb2.isChecked = true
        }

        // 控制可用状态
        if (isDisabled) {
            rb1.isEnabled = false
            rb2.isEnabled = false
        } else {
            rb1.isEnabled = true
            rb2.isEnabled = true
        }

        // This flag is local to this binding. It is set while the listener itself changes the
        // check, so the nested callbacks that change causes return at once.
        var reverting = false
        group.setOnCheckedChangeListener { _, checkedId ->
            if (reverting) return@setOnCheckedChangeListener
            // clearCheck reports -1, which matches neither branch, so clearing the group never
            // changes value.
            when (checkedId) {
                // option1!! in the veto check throws if setOptions was never called.
                R.id.rb1 -> {
                    // onSwitch 返回 false 时恢复原来的选中状态
                    onSwitch?.let {
                        // The revert restores the state matching the current value without
                        // running onSwitch again.
                        if (onSwitch?.invoke(option1!!) == false) {
                            reverting = true
                            // Example: value is option2, the user taps rb1 and onSwitch returns
                            // false, so rb2 is checked again. With a null value the group is
                            // cleared instead.
                            if (value != null && value == option2) group.check(R.id.rb2) else group.clearCheck()
                            reverting = false
                            return@setOnCheckedChangeListener
                        }
                    }

                    // Reached only when onSwitch is absent or did not return false.
                    value = option1
                }
                R.id.rb2 -> {
                    onSwitch?.let {
                        // This mirrors the rb1 branch. The revert does not run onSwitch for
                        // option1.
                        if (onSwitch?.invoke(option2!!) == false) {
                            reverting = true
                            if (value != null && value == option1) group.check(R.id.rb1) else group.clearCheck()
                            reverting = false
                            return@setOnCheckedChangeListener
                        }
                    }
                    value = option2
                }
            }
        }
    }

}
