package com.brarato.form.model

import android.content.Context
import com.brarato.form.helper.Form
import com.brarato.form.model.helpers.Convert
import com.brarato.form.rule.Rule
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.functions.Consumer

/**
 * One row of a [Form]: a tag (the key in [Form.getValues]), a layout bound in [convert], a value
 * with its change listeners, rules checked by [Form.isValidForm] and a hidden condition.
 */
abstract class Element<T> @JvmOverloads constructor(val tag: String, layoutId: Int = 0) {

    @set:JvmName("changeLayoutId")
    var layoutId: Int = layoutId

    lateinit var form: Form

    val context: Context get() = form.context

    @set:JvmName("changeTitle")
    var title: String? = null

    @set:JvmName("changeRequiredTitle")
    var requiredTitle: Boolean = false

    @set:JvmName("changeDecoration")
    var isDecoration: Boolean = true

    var isDisabled: Boolean = false
        private set

    /** The text shown while there is no value (the picker rows' hint). */
    var noValueDisplayText: String? = null
        private set

    var isHidden: Boolean = false
        private set

    private var stored: T? = null

    @set:JvmName("changeValue")
    var value: T?
        get() = stored
        set(v) {
            @Suppress("UNCHECKED_CAST")
            setValue(v as T)
        }

    val rules = ArrayList<Rule<T>>()

    private val valueChanges = ArrayList<Consumer<in Element<T>>>()
    private var notifying = false
    private var hiddenCondition: ((Form) -> Boolean)? = null
    private var hiddenTags: Array<out String> = emptyArray()
    private var click: ((Element<T>) -> Unit)? = null
    private var valueToServer: Convert<Element<T>, Any?>? = null
    private var height: (() -> Int)? = null

    fun setLayoutId(layoutId: Int): Element<T> {
        this.layoutId = layoutId
        return this
    }

    fun setTitle(title: String?): Element<T> {
        this.title = title
        return this
    }

    fun setRequiredTitle(required: Boolean): Element<T> {
        requiredTitle = required
        return this
    }

    /** The same switch as isDecoration, under the name some elements set it by. */
    @get:JvmName("decorationShown")
    @set:JvmName("showDecoration")
    var decoration: Boolean
        get() = isDecoration
        set(value) {
            isDecoration = value
        }

    fun setDecoration(decoration: Boolean): Element<T> {
        isDecoration = decoration
        return this
    }

    /**
     * Stores the value, tells the listeners and the form (elements hidden on this tag are checked
     * again), and redraws the row.
     */
    open fun setValue(value: T): Element<T> {
        setValueWithOutValueChange(value)
        // A listener that sets the value again (switching a choice back) is not called for it again.
        if (!notifying) {
            notifying = true
            try { valueChanges.forEach { it.accept(this) } } finally { notifying = false }
        }
        if (this::form.isInitialized) {
            form.onValueChanged(this)
            form.reload(this)
        }
        return this
    }

    fun setValueWithOutValueChange(value: T?): Element<T> {
        stored = value
        return this
    }

    open fun valueChange(c: Consumer<in Element<T>>): Element<T> {
        valueChanges.add(c)
        return this
    }

    open fun setNoValueDisplayText(text: String?): Element<T> {
        noValueDisplayText = text
        return this
    }

    fun disable(disable: Boolean): Element<T> {
        isDisabled = disable
        return this
    }

    /**
     * Disabled while [condition] holds, evaluated whenever an element with one of [tags] changes.
     */
    fun disable(condition: (Form) -> Boolean, vararg tags: String): Element<T> {
        disabledCondition = condition
        disabledTags = tags
        return this
    }

    private var disabledCondition: ((Form) -> Boolean)? = null
    private var disabledTags: Array<out String> = emptyArray()

    fun addRule(rule: Rule<T>): Element<T> {
        rules.add(rule)
        return this
    }

    fun removeRule(): Element<T> {
        rules.clear()
        return this
    }

    fun hidden(hidden: Boolean): Element<T> {
        hiddenCondition = null
        isHidden = hidden
        return this
    }

    /**
     * The condition is evaluated against the form whenever an element with one of [tags] changes.
     */
    fun hidden(condition: (Form) -> Boolean, vararg tags: String): Element<T> {
        hiddenCondition = condition
        hiddenTags = tags
        return this
    }

    internal fun dependsOn(tag: String) = hiddenCondition != null && hiddenTags.contains(tag) ||
        disabledCondition != null && disabledTags.contains(tag)

    /**
     * Applies the hidden condition now and updates the form's rows.
     */
    fun evaluateHidden(): Element<T> {
        val condition = hiddenCondition
        if (this::form.isInitialized) {
            if (condition != null) isHidden = condition(form)
            form.refresh()
        }
        return this
    }

    internal fun applyHidden() {
        hiddenCondition?.let { isHidden = it(form) }
        disabledCondition?.let {
            val disabled = it(form)
            if (disabled != isDisabled) {
                isDisabled = disabled
                form.reload(this)
            }
        }
    }

    fun onClick(action: (Element<T>) -> Unit): Element<T> {
        click = action
        return this
    }

    fun setValueToServer(convert: Convert<Element<T>, Any?>): Element<T> {
        valueToServer = convert
        return this
    }

    /** The row's height in pixels, computed on each bind. */
    fun setHeight(height: () -> Int): Element<T> {
        this.height = height
        return this
    }

    /** A converter's answer is a map of server keys, merged into the form's values. */
    internal val convertsToServer get() = valueToServer != null

    /**
     * The value as sent to the server: through setValueToServer when given, else the value.
     */
    open fun format(): Any? {
        val v = stored ?: return null
        return valueToServer?.apply(this) ?: v
    }

    /**
     * Redraws this element's row.
     */
    fun reload() {
        if (this::form.isInitialized) form.reload(this)
    }

    open fun convert(helper: BaseViewHolder) {
        height?.let { h -> helper.itemView.layoutParams?.let { it.height = h() } }
        val action = click
        if (action != null) {
            helper.itemView.setOnClickListener { action(this) }
        } else {
            helper.itemView.setOnClickListener(null)
            helper.itemView.isClickable = false
        }
    }

    open fun requestFocus(): Boolean = false

    open fun clearFocus() {}

    open fun onDestroy() {}
}
