/*
 * Collects a receivable form for the payment id from the intent and sends it through the
 * presenter. The base activity calls showTitleName, getPaymentInfo and createFormReceivable, while
 * the refund hook does nothing here. submit validates the form, gathers every "_dispose" value
 * into prList and drops those keys from the map. If any visible element's item has operType 3, a
 * date picker runs first and its choice is added as "deadLine" before sending.
 */
package com.brarato.modules.billcenter.ui.activity

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.format
import com.brarato.ext.getInt
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.billcenter.service.presenter.BillSettlementPresenter
import com.brarato.modules.billcenter.ui.form.CreateBillReceivablesForm
import com.brarato.ui.form.ReceiveElement
import java.util.Calendar
import java.util.Date

class BillReceivablesActivity : BaseBillSettlementActivity() {

    /**
     * Read once on first access; it is -1 when the extra is missing, and that value is passed on
     * unchecked.
     */
    private val paymentId by lazy { intent.getInt("paymentId", -1) }

    override fun showTitleName(hasPay: Int) {
        // A hasPay of 1 selects the collect title; any other value selects the pay title.
        setToolbar(if (hasPay == 1) getString(R.string.title_receivable_collect) else getString(R.string.title_receivable_pay))
    }

    override fun getPaymentInfo() {
        mPresenter.getPaymentInfo(paymentId)
    }

    override fun createFormReceivable(response: PaymentInfoResponse) {
        CreateBillReceivablesForm().create(mForm, response)
    }

    /**
     * Does nothing; this screen builds its form only from PaymentInfoResponse.
     */
    override fun createFormRefund(response: PaymentRefundResponse) {
    }

    override fun submit() {
        if (mForm.extIsNotValid()) return

        val values = mForm.getValues(true)
        values["paymentId"] = paymentId

        val prList = ArrayList<ReceiveElement.Item>()
        var deadLine = false
        // Each "_dispose" value is cast to ReceiveElement.Item, so any other type there throws.
        // Hidden elements still add their item to prList but cannot set deadLine.
        values.keys.forEach {
            if (it.endsWith("_dispose")) {
                val item = values[it] as ReceiveElement.Item
                prList.add(item)

                // If no element matches the tag, the safe cast yields null, so the item is kept
                // but not checked for a deadline.
                val element = mForm.getElementByTag(it) as? ReceiveElement<*>
                if (null != element && !element.isHidden && item.operType == 3) {
                    deadLine = true
                }
            }
        }
        values["prList"] = prList

        // Keys are removed through the iterator after the forEach, because removing inside
        // keys.forEach would throw ConcurrentModificationException. For example, {a_dispose, b,
        // paymentId, prList} becomes {b, paymentId, prList}.
        values.entries.iterator().apply {
            while (hasNext()) {
                val next = next()
                if (next.key.endsWith("_dispose")) {
                    remove()
                }
            }
        }

        submit(deadLine, values)
    }

    private fun submit(deadLine: Boolean, values: HashMap<String, Any>) {
        if (deadLine) {
            showNoticeTimePicker(values)
        } else {
            submit(values)
        }
    }

    private fun showNoticeTimePicker(values: HashMap<String, Any>) {
        val currentTime = Calendar.getInstance()
        currentTime.time = Date()
        // The picker opens on today. The callback overwrites year, month and day on currentTime
        // but keeps the time of day. monthOfYear is zero-based like Calendar.MONTH, so it is set
        // directly.
        val dialog = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
            currentTime.set(Calendar.YEAR, year)
            currentTime.set(Calendar.MONTH, monthOfYear)
            currentTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val date = currentTime.time
            val deadLine = date.format()
            values["deadLine"] = deadLine
            submit(values)
        }, currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH))

        dialog.setTitle("选择下期提醒日期")
        // minDate gets its own Calendar, not the instance that the callback mutates.
        val currentTime1 = Calendar.getInstance()
        currentTime1.time = Date()//当前时间
        dialog.minDate = currentTime1//今天可选
        dialog.setAccentColor(ThemeCache.primary)
        dialog.setOkColor(ThemeCache.primary)
        dialog.setCancelColor(ThemeCache.primary)

        // Only a picked date runs the callback, so closing the dialog without a choice sends
        // nothing.
        dialog.show(supportFragmentManager, "time")
    }

    private fun submit(values: HashMap<String, Any>) {
        mPresenter.submitReceivable(values)
    }
}
