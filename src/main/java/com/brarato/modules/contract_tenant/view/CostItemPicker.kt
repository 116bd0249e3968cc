/*
 * Shows a dialog anchored at the bottom of the screen with three wheels for choosing a cost item,
 * and returns the choice through a callback. The first wheel picks the type, which is 0 or 1. The
 * second wheel lists either the deposit entries or the add-fee entries of the contract
 * preferences. The third wheel lists the cycles only for type 1. Call show(listener) to open it:
 * onCreate restores the selections from item, and onConfirm writes the chosen values back into
 * item, or into a new CostItem when item is null, before passing it to the listener.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.common.UserManager
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.entity.response.PreferencesResponse

/**
 * 费用选择
 */
class CostItemPicker(context: Context, private val cycleList: List<PreferencesResponse.CycleListBean>?, val item: CostItem? = CostItem()): BaseDialog(context) {

    private val prefs = UserManager.getPreference()
    /**
     * This is resolved once, when the dialog is built: flContract when ContractPrefs.isOwner() is
     * true, otherwise fmContract. A null preference leaves contract null, and then both lists
     * below are null.
     */
    private val contract = if (ContractPrefs.isOwner()) {
        prefs?.flContract
    } else {
        prefs?.fmContract
    }

    /**
     * Each entry's value is both its wheel1 position and the CostItem.type written in onConfirm,
     * so the order must stay 0 then 1.
     */
    private val typeList = listOf(
        PairValue("其他押金", 0),
        PairValue("加收费用", 1)
    )
    /**
     * This must be declared after contract, because property initializers run in declaration order
     * and getDepositList reads contract.
     */
    private var depositList = getDepositList()
    private var addFeeList = getAddFeeList()

    private var listener: ((CostItem) -> Unit)? = null

    override fun gravity(): Int {
       return Gravity.BOTTOM
    }

    override fun anim(): Int {
        return R.style.AnimFromBottom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_triple)

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.okBtn).setOnClickListener {
            onConfirm()
        }
        findViewById<TextView>(R.id.okBtn).setTextColor(ThemeCache.getPrimary())

        findViewById<WheelPicker>(R.id.wheel1).setData(typeList)
        findViewById<WheelPicker>(R.id.wheel1).setSelectedItemPosition(item?.type ?: 0)

        // Wheel2 and wheel3 are filled before the selection listener is attached, so the initial
        // fill comes only from item's stored type.
        if ((item?.type ?: 0) == 0) {
            setDepositData()
        } else {
            setFeeData()
        }

        findViewById<WheelPicker>(R.id.wheel1).setOnItemSelectedListener { _, _, position ->
            when(position) {
                0 -> setDepositData()
                1 -> setFeeData()
            }
        }
    }

    private fun getDepositList(): List<PreferencesResponse.DepositListBean>? {
        // This drops hidden entries and the entry whose description equals the fixed string.
        return contract?.depositList?.filter { it.description != "常规押金" && it.isShow }
    }

    private fun getAddFeeList(): List<PreferencesResponse.AddFeeListBean>? {
        return contract?.addFeeList?.filter { it.isShow }
    }

    private fun setDepositData() {
        findViewById<WheelPicker>(R.id.wheel2).setData(depositList)
        findViewById<WheelPicker>(R.id.wheel3).setData(emptyList<Any?>())

        // indexOfFirst returns -1 when item's id is not in the list, and the line below turns that
        // into position 0. A null list also gives 0.
        val index = depositList?.indexOfFirst {
            it.id == item?.id
        } ?: 0
        findViewById<WheelPicker>(R.id.wheel2)?.setSelectedItemPosition(if (index >= 0) index else 0)
    }

    private fun setFeeData() {
        findViewById<WheelPicker>(R.id.wheel2).setData(addFeeList)
        // The cycle wheel is filled only for fees. setDepositData empties it.
        findViewById<WheelPicker>(R.id.wheel3).setData(cycleList)

        val index2 = addFeeList?.indexOfFirst {
            it.id == item?.id
        } ?: 0
        findViewById<WheelPicker>(R.id.wheel2)?.setSelectedItemPosition(if (index2 < 0) 0 else index2)

        val index3 = cycleList?.indexOfFirst {
            it.id == item?.cycleId
        } ?: 0
        findViewById<WheelPicker>(R.id.wheel3)?.setSelectedItemPosition(if (index3 >= 0) index3 else 0)
    }

    private fun onConfirm() {
        val typeBean = typeList[findViewById<WheelPicker>(R.id.wheel1).currentItemPosition]
        // When item is not null, this is the caller's own object, so its fields change in place.
        val model = item ?: CostItem()
        val data = findViewById<WheelPicker>(R.id.wheel2).data
        // An empty second wheel closes the dialog without calling the listener.
        if (data.isNullOrEmpty()) {
            dismiss()
            return
        }

        if (typeBean.value == 0) {
            // Here the wheel2 position is used directly as an index into depositList. The deposit
            // branch leaves cycleId and cycleName as they were.
            val depositBean = if (depositList != null) depositList!![findViewById<WheelPicker>(R.id.wheel2).currentItemPosition] else null
            model.apply {
                type = typeBean.value
                id = depositBean?.id ?: 0
                name = depositBean?.name ?: ""
            }
        } else {
            val feeBean = if (addFeeList != null) addFeeList!![findViewById<WheelPicker>(R.id.wheel2).currentItemPosition] else null
            // getOrNull turns a missing cycle into a null cycleId and an empty cycleName.
            val cycleBean = cycleList?.getOrNull(findViewById<WheelPicker>(R.id.wheel3).currentItemPosition)
            model.apply {
                type = typeBean.value
                id = feeBean?.id ?: 0
                name = feeBean?.name ?: ""
                cycleId = cycleBean?.id
                cycleName = cycleBean?.name ?: ""
            }
        }
        listener?.invoke(model)
        dismiss()
    }

    fun show(listener: (CostItem) -> Unit) {
        // The listener must be stored before show(), because onConfirm reads it.
        this.listener = listener
        show()
    }

    data class PairValue(val name: String, val value: Int) {
        /**
         * WheelPicker draws the text of each data item, so this makes the type wheel show name.
         */
        override fun toString(): String {
            return name
        }
    }
}
