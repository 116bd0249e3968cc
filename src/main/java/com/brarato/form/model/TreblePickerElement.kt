/*
 * Lets a form field pick three linked items through a three-column picker dialog that opens on
 * click, where each column's list can depend on the choice to its left. Only the left list is
 * given up front. The onSetCenterValueByLeftSelected and onSetRightValueByCenterSelected callbacks
 * supply the center and right lists as the user scrolls, and setCenterData and setRightData push
 * those lists into the open dialog. Confirming reads the three wheel positions back into the typed
 * lists and stores a TripleValue only when every column has a valid item.
 */
package com.brarato.form.model

import com.brarato.base.widget.dialog.TreblePicker
import com.brarato.form.model.helpers.TripleValue

class TreblePickerElement<Left, Center, Right> private constructor (tag: String, leftData: List<Left>) :
    BasePickerElement<TripleValue<Left, Center, Right>>(tag, R.layout.lib_form_item_select) {

    private val mLeftData = ArrayList<Left>()
    private val mCenterData = ArrayList<Center>()
    private val mRightData = ArrayList<Right>()

    /**
     * Display converters; when one is null, convertToStringOptions shows the item's toString()
     * instead.
     */
    private var leftOptionToString: ((Left)->String)? = null
    private var centerOptionToString: ((Center)->String)? = null
    private var rightOptionToString: ((Right)->String)? = null
    /**
     * Cascade callbacks: each maps the chosen item to the list for the next column, and a null
     * result empties that column.
     */
    private var onLeftSelectMethod: ((Left)->List<Center>?)? = null
    private var onCenterSelectMethod: ((Center)->List<Right>?)? = null
    /**
     * Holds the dialog from the last showTriplePicker call, so setCenterData and setRightData can
     * refresh it while it is open and onDestroy can dismiss it.
     */
    private var treblePicker: TreblePicker? = null

    init {
        mLeftData.clear()
        mLeftData.addAll(leftData)
        onClick {
            showTriplePicker()
        }
    }

    /**
     * A null list clears the center column. mCenterData is replaced on every call, so later
     * position lookups index the new list.
     */
    fun setCenterData(centerData: List<Center>?): TreblePickerElement<Left, Center, Right>{
        mCenterData.clear()
        if(centerData!=null) {
            mCenterData.addAll(centerData)
        }
        treblePicker?.setCenterData(convertToStringOptions(mCenterData, centerOptionToString))
        return this
    }

    fun setRightData(rightData: List<Right>?): TreblePickerElement<Left, Center, Right>{
        mRightData.clear()
        if(rightData!=null) {
            mRightData.addAll(rightData)
        }
        treblePicker?.setRightData(convertToStringOptions(mRightData, rightOptionToString))
        return this
    }


    /***
     * 左选项转string，列表中显示
     * */
    fun setLeftOptionToString(leftOptionToString: (Left)->String): TreblePickerElement<Left, Center, Right>{
        this.leftOptionToString = leftOptionToString
        return this
    }

    /***
     * 中间选项转string，列表中显示
     * */
    fun setCenterOptionToString(centerOptionToString: (Center)->String): TreblePickerElement<Left, Center, Right>{
        // Only setRightOptionToString refreshes an open dialog; this converter and the left one
        // take effect the next time the dialog is built.
        this.centerOptionToString = centerOptionToString
        return this
    }

    /***
     * 右选项转string，列表中显示
     * */
    fun setRightOptionToString(rightOptionToString: (Right)->String): TreblePickerElement<Left, Center, Right>{
        this.rightOptionToString = rightOptionToString
        treblePicker?.setRightData(convertToStringOptions(mRightData, rightOptionToString))
        return this
    }

    /***
     * 左边选项变更后，需要设置中间选项
     * */
    fun onSetCenterValueByLeftSelected(method: (Left)->List<Center>?): TreblePickerElement<Left, Center, Right> {
        onLeftSelectMethod = method
        return this
    }

    /***
     * 中间选项变更后，需要设置右边选项
     * */
    fun onSetRightValueByCenterSelected(method: (Center)->List<Right>?): TreblePickerElement<Left, Center, Right> {
        onCenterSelectMethod = method
        return this
    }

    private fun <T> convertToStringOptions(listObject:List<T> , convertString: ((T)->String)?): List<String> {
        return listObject.map { convertString?.invoke(it) ?: it.toString() }
    }

    private fun showTriplePicker() {
        val mLeftStringData = convertToStringOptions(mLeftData , leftOptionToString)
        val mCenterStringData = convertToStringOptions(mCenterData , centerOptionToString)
        val mRightStringData = convertToStringOptions(mRightData , rightOptionToString)

        val treblePicker = TreblePicker(context, mLeftStringData, mCenterStringData, mRightStringData)
        treblePicker.onLeftSelected{ picker: TreblePicker, position: Int ->
            val leftValue = mLeftData[position]
            onLeftSelectMethod?.let {
                setCenterData(it.invoke(leftValue))
            }
            // The right column is loaded for the center item the wheel now shows, or cleared
            // when the center list is empty.
            onCenterSelectMethod?.let {
                val centerPosition = picker.getSelectedCenterPosition()
                setRightData(if (centerPosition in mCenterData.indices) it.invoke(mCenterData[centerPosition]) else null)
            }
        }.onCenterSelected{ _: TreblePicker, position: Int ->
            val centerValue = mCenterData[position]
            onCenterSelectMethod?.let {
                setRightData(it.invoke(centerValue))
            }
        }
        treblePicker.show {
            onClickSureCallback(treblePicker)
        }

        // Each column is restored on its own by equals lookup, and a column whose stored item is
        // missing from its current list is skipped. With nothing stored, only the left column is
        // set, to its first item.
        val doubleValue = value
        if (doubleValue != null) {
            val indexLeft = mLeftData.indexOf(doubleValue.l)
            if(indexLeft!=-1){
                treblePicker.setSelectedLeftPosition(indexLeft)
            }

            val indexCenter = mCenterData.indexOf(doubleValue.c)
            if(indexCenter!=-1){
                treblePicker.setSelectedCenterPosition(indexCenter)
            }

            val indexRight = mRightData.indexOf(doubleValue.r)
            if(indexRight!=-1){
                treblePicker.setSelectedRightPosition(indexRight)
            }

        }else{
            treblePicker.setSelectedLeftPosition(0)
        }

        this.treblePicker = treblePicker
    }

    private fun onClickSureCallback(treblePicker: TreblePicker) {
        // If any column is empty or its position is out of range, confirming leaves the stored
        // value unchanged; this happens, for example, when the left choice produced no center
        // items.
        val leftValue = leftValue(treblePicker)?:return
        val centerValue = centerValue(treblePicker)?:return
        val rightValue = rightValue(treblePicker)?:return
        value = TripleValue.fromLCR(leftValue, centerValue, rightValue)
    }


    private fun leftValue(treblePicker: TreblePicker): Left? {
        // These bounds-checked lookups turn a wheel position into the typed item, or into null
        // when the position falls outside the current list.
        return treblePicker.getSelectedLeftPosition().let { if(it in mLeftData.indices) mLeftData[it] else null }
    }

    private fun centerValue(treblePicker: TreblePicker): Center? {
        return treblePicker.getSelectedCenterPosition().let { if(it in mCenterData.indices) mCenterData[it] else null }
    }

    private fun rightValue(treblePicker: TreblePicker): Right? {
        return treblePicker.getSelectedRightPosition().let { if(it in mRightData.indices) mRightData[it] else null }
    }

    override fun onDestroy() {
        super.onDestroy()
        treblePicker?.dismiss()
    }

    companion object {
        /**
         * Center and Right cannot be inferred from the arguments, so callers name all three type
         * parameters.
         */
        fun <L, C, R> createInstance(tag: String, leftData: List<L>) = TreblePickerElement<L, C, R>(tag, leftData)
    }
}
