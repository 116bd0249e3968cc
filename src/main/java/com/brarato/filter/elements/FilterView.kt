/*
 * Base class for a filter panel that inflates its layout into itself and holds one optional value,
 * with converters for display text and server parameters. Subclasses implement build and onOpen
 * and emit on valueChangeSubject when the user picks a value. DropDownMenuHelper subscribes
 * through valueChange and reads getServerValue and getDisplayValue. Setters return this, so a view
 * can be configured in one chain.
 */
package com.brarato.filter.elements

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.brarato.filter.DropDownMenuHelper
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ConvertAllowNull
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

abstract class FilterView<out T>(context: Context,
                                 resourceLayoutId: Int,
                                 val filterTag: Int) : RelativeLayout(context) {

    init {
        LayoutInflater.from(context).inflate(resourceLayoutId, this, true)
    }

    var helper: DropDownMenuHelper? = null

    private var isSort = false

    private var toDisplayValue: Convert<@UnsafeVariance T, String>? = null
    private var mValue: @UnsafeVariance T? = null
    private var mValueToServer: ConvertAllowNull<@UnsafeVariance T, Map<String, @UnsafeVariance Any?>>? = null
    private var mTitle = ""

    abstract fun build(): FilterView<T>

    protected var valueChangeSubject = PublishSubject.create<FilterView<@UnsafeVariance T>>()

    abstract fun onOpen(): FilterView<T>

    /**
     * Two non-null values are compared with equals; otherwise identity decides, so null to null is
     * no change and null to any value is a change.
     */
    fun isValueChange(oldValue: @UnsafeVariance T?, newValue: @UnsafeVariance T?): Boolean =
        if (oldValue != null && newValue != null) {
            oldValue != newValue
        } else {
            oldValue !== newValue
        }


    fun getSort(): Boolean = isSort

    fun getValue(): T? = mValue

    fun getTitle(): String = mTitle

    fun getValueToServer(): ConvertAllowNull<@UnsafeVariance T, Map<String, @UnsafeVariance Any?>>? = mValueToServer

    fun getValueChange() = valueChangeSubject

    /**
     * With value 3 and no converter this yields "3"; with no value it yields the title.
     */
    fun getDisplayValue(): String = mValue?.let {
        toDisplayValue?.apply(it)
    } ?: mValue?.toString() ?: mTitle

    fun setTitle(title: String): FilterView<T> {
        this.mTitle = title
        return this
    }

    fun setDisplayValue(toDisplayValue: Convert<@UnsafeVariance T, String>): FilterView<T> {
        this.toDisplayValue = toDisplayValue
        return this
    }

    fun setDisplayValue(action: (T) -> String): FilterView<T> {
        toDisplayValue = Convert { action.invoke(it) }
        return this
    }

    fun setValueToServer(valueToServer: ConvertAllowNull<@UnsafeVariance T, Map<String, @UnsafeVariance Any?>>): FilterView<T> {
        this.mValueToServer = valueToServer
        return this
    }

    fun setValueToServer(action: (value: @UnsafeVariance T?) -> HashMap<String, Any?>): FilterView<T> {
        this.mValueToServer = ConvertAllowNull { action.invoke(it) }
        return this
    }

    fun setValue(value: @UnsafeVariance T?) : FilterView<T>{
        this.mValue = value
        return this
    }

    /**
     * The converter also runs for a null value, so it can map the cleared state; without a
     * converter the result is an empty map.
     */
    fun getServerValue(): Map<String, @UnsafeVariance Any?> = mValueToServer?.apply(mValue) ?: hashMapOf()

    fun valueChange(c: Consumer<in FilterView<@UnsafeVariance T>>): FilterView<T> {
        valueChangeSubject.subscribe(c, Consumer { })
        return this
    }

    fun setSort(b: Boolean): FilterView<T> {
        this.isSort = b
        return this
    }


}
