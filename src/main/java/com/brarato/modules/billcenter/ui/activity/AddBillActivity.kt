/*
 * Adds bills to a contract: it loads the contract's bill cycles, builds the form from them and
 * inserts a fee item element whose price changes go out on EventBus and come back to this same
 * activity, which keeps a running total. On finish, every form value keyed with "bill_" becomes a
 * typeId/amount entry under "prList" and is sent with the other values. On success it shows a
 * toast, notifies Flutter and closes. Bus events reach the activity only between registering in
 * onCreate and unregistering in onDestroy.
 */
package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.common.UserManager
import com.brarato.enumpackage.EventBusEnum.EVENTBUS_BILL_ITEM_CHANGED
import com.brarato.enumpackage.EventBusEnum.EVENTBUS_BILL_ITEM_DELETE
import com.brarato.ext.getInt
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.service.entity.response.BillCycleResponse
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.create.AddBillForm
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeItemRule
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddBillActivity : BaseActivity() {

    /**
     * 合同Id
     */
    private val contractId by lazy { intent.getInt("contractId", 0) }


    /**
     * Assigned in onCreate before getBillCycle runs; the finish button and initForm rely on it
     * already being set.
     */
    private lateinit var form: Form

    override fun buildView() = R.layout.activity_add_bill

    /**
     * Receives the events posted by the fee item's price listener in initForm. Both handled cases
     * end by summing every amount in mapFeeItem, so the label shows all items currently held, e.g.
     * d3=100 and d5=50.5 give 150.5.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {


        val bundle = event.`object` as Bundle
        val position = bundle.getString("position")
        val amount = bundle.getFloat("amount")

        Log.e("wsl", "position: $position")
        Log.e("wsl", "amount $amount")

        when (event.message) {
            EVENTBUS_BILL_ITEM_CHANGED -> {
                // Both branches store the amount, so a position's newer amount replaces its older
                // one and each position is counted once. A null position leaves the map unchanged,
                // but the total is still recomputed.
                position?.let {
                    if (mapFeeItem.containsKey(it)) {
                        mapFeeItem[it] = amount
                    } else {
                        mapFeeItem[it] = amount
                    }
                }

                var sum = 0.00f
                mapFeeItem.forEach { entry ->
                    sum += entry.value
                }
                findViewById<TextView>(R.id.tx_bill_amount).text = "总额：${sum} 元"

            }
            EVENTBUS_BILL_ITEM_DELETE -> {
                // Removing an absent position changes nothing before the total is recomputed.
                position?.let {
                    if (mapFeeItem.containsKey(it)) {
                        mapFeeItem.remove(it)
                    }
                }

                var sum = 0.00f
                mapFeeItem.forEach { entry ->
                    sum += entry.value
                }
                findViewById<TextView>(R.id.tx_bill_amount).text = "总额：${sum} 元"

            }
            else -> {

            }
        }


    }

    /**
     * Maps position keys such as "d3" to each item's latest amount and is changed only by
     * onEventMainThread.
     */
    private val mapFeeItem: MutableMap<String, Float> = HashMap()

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering before the form is built means price events from the inserted fee item can
        // reach this activity.
        EventBus.getDefault().register(this)

        initTitle()
        form = Form(context, findViewById(R.id.recyclerView))
        getBillCycle()
    }

    private fun initTitle() {
        setToolbar("添加账单")


        findViewById<Button>(R.id.btn_finish).setOnClickListener {

            if (form.extIsNotValid()) {
                return@setOnClickListener
            }

            val values = form.getValues(false)
            values["contractId"] = contractId

            val params = mutableListOf<Any>()
            values.toList().forEach {


                // Only fee item values carry the "bill_" key prefix. Each one is cast to FeeItem
                // and becomes a map of its type id and price, so two fee items produce a two-entry
                // prList.
                if (it.first.startsWith("bill_")) {

                    val feeItem = it.second as FeeItem

                    val param = mutableMapOf<String, Any>()
                    param["typeId"] = feeItem.type.getID()
                    param["amount"] = feeItem.price
                    params.add(param)
                }
            }
            values["prList"] = params

            loading {
                Net.jsonRetrofit.create(BillService::class.java).addBills(values)
                // Runs only after addBills returns within the same loading block.
                addBillsSucceed()
            }
        }
    }


    internal fun addBillsSucceed() {
        toast("添加成功")
        notifyFlutter(NotificationKey.UpdateBillList)
        finish()
    }

    /**
     * 获取账单周期
     */
    private fun getBillCycle() {
        loading {
            val cycles = Net.jsonRetrofit.create(BillService::class.java)
                    .getBillCycle(contractId)
            initForm(cycles.data)
        }
    }


    private fun initForm(cycles: List<BillCycleResponse>) {

        AddBillForm.create(form, cycles)

        // The fee item is inserted at the "prList" element's position. Its key "bill_d<pos>"
        // matches the prefix that the finish button collects, and "d<pos>" is its key in
        // mapFeeItem.
        val prListPosition = form.elementPosition("prList")
        val userFees = UserManager.accounts()

        val feeItemElement = FeeItemElement.createElement("bill_d$prListPosition")
                .onPriceChange {

                    Log.e("wsl", "d${prListPosition} price changed")

                    val activityEvent = ActivityEvent(EVENTBUS_BILL_ITEM_CHANGED, bundleOf(
                            "position" to "d${prListPosition}",
                            "amount" to it
                    ))
                    EventBus.getDefault().post(activityEvent)

                }.setOptions(userFees).setHint("必填")
                .setCanDelete(false)
                .setOptions(userFees)
                .setValue(FeeItem(0f, userFees[0], null))
                .addRule(FeeItemRule(0f, "费用金额需大于0", "请填写费用金额"))


        form.insertElement(prListPosition, feeItemElement)


    }


}
