/*
 * Shows a bill preview and returns the user's choice to whichever screen listens for it.
 * previewBill builds a request from the "values" argument map, sends it to the payment-group
 * endpoint, and fills the list with the first type-0 group: one header followed by one selectable
 * row for each payment. The values field is a separate map; it is filled only by results from
 * AddBillProofFragment and by the confirm click. The fragment receives those results over EventBus
 * while it is registered, which is from onViewCreated to onDestroyView. On confirm it posts values
 * as a finished event and pops itself.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.adapter.ElementDecoration
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.PaymentGroupResponse
import com.brarato.modules.contract.ui.adapter.PreviewBillAdapter
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.bean.PreviewBillBean
import com.brarato.service.entity.bean.PreviewBillSection
import com.brarato.ui.base.BaseMyFragment
import kotlinx.android.synthetic.main.base_title_recycle_button_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PaidByBillFragment : BaseMyFragment() {
    companion object {
        fun newInstance(bundle: Bundle?): PaidByBillFragment {
            val fragment = PaidByBillFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Flat list of header and payment sections that backs the adapter; getBillSucceed rebuilds it
     * in place.
     */
    private val data = ArrayList<PreviewBillSection>()
    /**
     * Starts empty. It collects the proof screen's results, then the "paid" and "receType"
     * entries, and is posted as-is on confirm.
     */
    private val values = HashMap<String, Any?>()//传递的数据

    /**
     * Selects which receive-type list supplies the default, and is passed on to the proof screen.
     */
    private var isOwner = false
    lateinit var adapter: PreviewBillAdapter

    override fun buildView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)

        btn_next.text = "确定并创建"
        initTitleBar()
        initRecyclerView()
        previewBill()

        btn_next.setOnClickListener {
            // The index counts header rows. For [header, A, B(selected), C] it is 2, and 0 when no
            // payment row is selected.
            val position = if (data.any { !it.isHeader && it.t.isSelected()}) {
                data.indexOf(data.last { it.t.isSelected() })
            } else {
                0
            }
            values["paid"] = position
            // A receType set by the proof screen is kept. Otherwise the entry described as 现金 is
            // used, and if the list has no such entry the key stays absent.
            if (!values.containsKey("receType")) {
                UserManager.receTypeList(isOwner).firstOrNull { it.description == "现金" }?.let {
                    values["receType"] = it.getID()
                }
            }
            EventBus.getDefault().post(
                ActivityEvent(
                    EventBusEnum.EVENTBUS_PAID_BY_BILL_FINISHED,
                    values
                )
            )
            pop()
        }
    }

    private fun initTitleBar() {
        titleBar.setLeftImageResource(R.drawable.icon_black_back)
        titleBar.defaultWhiteStyle(context,
            "",
            "账单预览",
            "添加凭证",
            { pop() },
            {
                // Receives the current values. Its results come back through onEventMainThread
                // rather than as a return value.
                start(
                    AddBillProofFragment.newInstance(
                        bundleOf(
                            "isOwner" to isOwner,
                            "values" to values
                        )
                    )
                )
            }
        )
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this@PaidByBillFragment.context)
        (recyclerView.layoutManager as LinearLayoutManager).orientation =
            LinearLayoutManager.VERTICAL
        recyclerView.addItemDecoration(ElementDecoration())

        // The adapter is given the data list itself, so getBillSucceed must mutate that list and
        // notify instead of assigning a new one.
        adapter = PreviewBillAdapter(
            context,
            R.layout.item_paid_by_bill,
            R.layout.bill_item_header_layout,
            data,
            true
        )
        recyclerView.adapter = adapter
    }

    private fun previewBill() {
        // only accepted when every key is a String and every value is non-null
        val values = (arguments?.getSerializable("values") as? Map<*, *>)
            ?.takeIf { map -> map.keys.all { it is String } && map.values.all { it is Any } }
                as Map<String, Any>?
        val request = mutableMapOf<String, Any>().apply {
            // With no arguments, or a map that fails the check, the request is sent empty.
            values?.let { putAll(it) }
        }
        // True only when billType equals the Int 5; a missing key or a value of another type gives
        // false.
        isOwner = request["billType"] == 5
        Net.getRxRetrofit().create(ContractService::class.java).paymentGroup(request)
            .enqueue(this) {
                getBillSucceed(it)
            }
    }

    /**
     * 获取账单成功后回调
     */
    private fun getBillSucceed(it: List<PaymentGroupResponse>) {
        // Only the first group with type 0 is shown and any others are dropped. With no such group
        // the list ends empty, and null payments leaves just the header.
        data.clear()
        it.firstOrNull { item -> item.type == 0 }?.let { response ->
            data.add(PreviewBillSection(true, response.title))
            response.payments?.forEach { payment ->
                val bean = PreviewBillBean(payment, false)
                data.add(PreviewBillSection(bean))
            }
        }
        adapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        when (event.message) {
            EventBusEnum.EVENTBUS_ADD_BILL_PROOF_FINISHED -> {
                // Same key and null checks as previewBill. Accepted entries overwrite existing
                // keys in the values field.
                val values = (event.`object` as? Map<*, *>)
                    ?.takeIf { map -> map.keys.all { it is String } && map.values.all { it is Any } }
                        as Map<String, Any>?
                values?.let { this.values.putAll(it) }
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so events are not delivered once the view
        // is gone.
        EventBus.getDefault().unregister(this)
    }
}
