/*
 * Lets a form field pick a pair of items, one from a left list and one from a right list, through
 * a two-column picker dialog that opens on click. Both lists keep their typed items and are turned
 * into display strings each time the dialog is built, so dialog positions map straight back to
 * list positions. A left choice in the open dialog sets leftValue and hands the element to the
 * onLeftSelected callback, which can call setRightData to refill the right column. Confirming
 * stores a DoubleValue of both items.
 */
package com.brarato.form.model

import com.brarato.base.widget.dialog.DoublePicker
import com.brarato.form.model.helpers.DoubleValue

class DoublePickerElement<Left, Right> private constructor (
    tag: String,
    leftData: List<Left>
) : BasePickerElement<DoubleValue<Left, Right>>(tag, R.layout.lib_form_item_select) {

    private val mLeftData = ArrayList<Left>()
    private val mRightData = ArrayList<Right>()

    /***
     * 当前左选项实际值
     * */
    var leftValue: Left? = null

    /**
     * Display converters; when one is null, convertToStringOptions shows the item's toString()
     * instead.
     */
    private var leftOptionToString: ((Left)->String)? = null
    private var rightOptionToString: ((Right)->String)? = null
    private var onLeftChangedMethod: ((Left)->Unit)? = null
    internal var onLeftSelectMethod: ((DoublePickerElement<Left, Right>)->Unit)? = null

    /**
     * Holds the dialog from the last showDoublePicker call, so the data setters can refresh an
     * open dialog and onDestroy can dismiss it.
     */
    private var doublePicker: DoublePicker<String, String>? = null

    init {
        mLeftData.clear()
        mLeftData.addAll(leftData)
        onClick {
            showDoublePicker()
        }
    }

    /***
     * 设置左选项数据
     * */
    fun setLeftData(leftData: List<Left>):DoublePickerElement<Left, Right>{
        mLeftData.clear()
        mLeftData.addAll(leftData)
        doublePicker?.setLeftData(convertToStringOptions(leftData , leftOptionToString))
        return this
    }

    /***
     * 设置右选项数据
     * */
    fun setRightData(rightData: List<Right>):DoublePickerElement<Left, Right>{
        mRightData.clear()
        mRightData.addAll(rightData)
        doublePicker?.setRightData(convertToStringOptions(rightData , rightOptionToString) , false)
        return this
    }

    /***
     * 左选项转string，列表中显示
     * */
    fun setLeftOptionToString(leftOptionToString: (Left)->String):DoublePickerElement<Left, Right>{
        this.leftOptionToString = leftOptionToString
        return this
    }

    /***
     * 右选项转string，列表中显示
     * */
    fun setRightOptionToString(rightOptionToString: (Right)->String):DoublePickerElement<Left, Right>{
        this.rightOptionToString = rightOptionToString
        doublePicker?.setRightData(convertToStringOptions(mRightData , rightOptionToString) , false)
        return this
    }

    fun onLeftSelected(method: (DoublePickerElement<Left, Right>)->Unit):DoublePickerElement<Left, Right>{
        this.onLeftSelectMethod = method
        return this
    }

    fun onLeftChanged(method: (Left)->Unit):DoublePickerElement<Left, Right>{
        this.onLeftChangedMethod = method
        return this
    }

    private fun showDoublePicker() {
        val mLeftStringData = convertToStringOptions(mLeftData , leftOptionToString)
        val mRightStringData = convertToStringOptions(mRightData , rightOptionToString)

        val doublePicker = DoublePicker<String, String>(context).setData(mLeftStringData, mRightStringData)
            .onLeftSelected { _, item ->
                val index = mLeftStringData.indexOf(item)
                // The index is looked up by display string, so if two left items render to the
                // same text, the first one is taken; text not in the list leaves leftValue null.
                leftValue = if(index == -1) null else mLeftData[index]
                onLeftSelectMethod?.invoke(this)
            }
        doublePicker.showWithPosition { option1, option2 ->
            onClickSureCallback(option1, option2)
        }
        // Reopening preselects the stored pair by equals lookup; with nothing stored, both columns
        // start at their first item.
        val doubleValue = value
        if (doubleValue != null) {
            val indexLeft = mLeftData.indexOf(doubleValue.l)
            val indexRight = mRightData.indexOf(doubleValue.r)
            doublePicker.setSelection(indexLeft, indexRight)
        }else{
            doublePicker.setSelection(0,0)
        }

        this.doublePicker = doublePicker
    }

    private fun <T> convertToStringOptions(listObject:List<T> , convertString: ((T)->String)?): List<String> {
        return listObject.map { convertString?.invoke(it) ?: it.toString() }
    }

    private fun onClickSureCallback(position1: Int, position2: Int) {
        val leftValue = mLeftData[position1]
        val oldLeftValue = value?.l
        // onLeftChanged fires only when nothing was stored yet or the confirmed left item differs
        // by equals from the stored one; a change to the right item alone does not fire it.
        if(oldLeftValue == null || oldLeftValue != leftValue){
            onLeftChangedMethod?.invoke(leftValue)
        }
        val rightValue = mRightData[position2]
        value = DoubleValue.fromLR(leftValue, rightValue)
    }

    override fun onDestroy() {
        super.onDestroy()
        doublePicker?.dismiss()
    }

    companion object {
        /**
         * Right cannot be inferred from the arguments, so callers name both type parameters, as in
         * createInstance<String, Int>(tag, names).
         */
        fun <L, U> createInstance(tag: String, leftData: List<L>) = DoublePickerElement<L, U>(tag, leftData)
    }
}
