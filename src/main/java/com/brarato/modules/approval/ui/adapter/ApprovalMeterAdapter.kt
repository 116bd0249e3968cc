/*
 * Binds ApprovalMeter rows to item_approval_meter views and tracks which rows the user has ticked.
 * The selection is kept in checkList as item ids, not positions. convert reads that list to set
 * each checkbox. A tap on the choice area toggles the id, rebinds that row and reports the new
 * count to the listener. setCheckIds replaces the whole selection and rebinds every row.
 * getCheckIds returns the same list object, so callers see later changes.
 */
package com.brarato.modules.approval.ui.adapter

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.formatAllNum
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.modules.approval.service.entity.response.ApprovalMeter

class ApprovalMeterAdapter(private val listener: (Int) -> Unit) :
    BaseQuickAdapter<ApprovalMeter, BaseViewHolder>(R.layout.item_approval_meter) {

    //用来存放选中项的id
    private val checkList: ArrayList<Int> = arrayListOf()

    override fun convert(helper: BaseViewHolder, item: ApprovalMeter) {

        helper.setText(R.id.tv_address, item.addressFull)
            .setText(R.id.tv_pre, "上次：${item.preDate}   ${item.preScale.formatAllNum()}")
            .setText(R.id.tv_curr, "本次：${item.currDate}   ${item.currScale.formatAllNum()}")
            .setText(R.id.tv_date, "应支付日：${item.deadLine}")
            .setText(R.id.tv_payment, if (item.payment == 0.toFloat()) "" else item.payment.formatAllNum())

        // Meter types 1, 2 and 3 get their own icons; any other type, unknown values included,
        // falls back to the hot-water icon.
        helper.setImageResource(R.id.img_meter, when (item.type) {
            1 -> R.drawable.ic_meter_cold_water
            2 -> R.drawable.ic_meter_electric
            3 -> R.drawable.ic_meter_gas
            else -> R.drawable.ic_meter_hot_water
        })

        // BaseViewHolder.setGone shows the view when the flag is true and sets it GONE otherwise,
        // so this mark appears only when inteligentFlag is 1.
        helper.setGone(R.id.img_zhi,item.inteligentFlag == 1)

        //已抄可以勾选
        helper.setGone(R.id.rl_choice, item.billStatus == 2)
            .setChecked(R.id.cb_choice,checkList.contains(item.id))
            .setOnClickListener(R.id.rl_choice) {
                //获取复选框的状态
                val state = helper.itemView.findViewById<CheckBox>(R.id.cb_choice).isChecked
                // state is the checkbox value before the tap, so a checked box means remove. For
                // example, tapping an unchecked row with id 7 on an empty selection adds 7, and
                // the listener gets 1.
                if (state)
                    checkList.remove(item.id)
                else
                    checkList.add(item.id)

                // Rebinding runs convert again, which sets the checkbox from checkList.contains,
                // so the view follows the list rather than the raw click.
                notifyItemChanged(helper.layoutPosition)
                listener.invoke(checkList.size)
            }


        //未抄隐藏白条
        helper.getView<View>(R.id.hiddenWhite)?.setVisible(item.billStatus == 2)

        //复选框的按钮样式
        val background = mContext.getDrawable(R.drawable.icon_choice)?.setTintDrawable()
        helper.itemView.findViewById<CheckBox>(R.id.cb_choice).background = ResourceUtil.getSelectedDrawable(background!!,mContext.getDrawable(R.drawable.icon_choice_not)!!)
    }

    fun getCheckIds() = checkList

    /**
     * Clears the selection. When isCheckAll is true it then adds the id of every loaded row,
     * including rows whose choice area is hidden, and redraws the whole list.
     */
    fun setCheckIds(isCheckAll: Boolean) {
        checkList.clear()
        if (isCheckAll) data.forEach {
            checkList.add(it.id)
        }
        notifyDataSetChanged()
    }
}
