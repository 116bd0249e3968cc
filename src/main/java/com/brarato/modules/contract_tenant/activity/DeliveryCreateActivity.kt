/*
 * Lets the user review a contract's delivery data, room items and utility meter readings, and
 * returns the edited ContractInfo to the caller. onCreate reads the action code and contract from
 * the intent. For renewals it builds the form at once; otherwise getData fills any empty room
 * items and meters from the network inside a loading block and builds the form when that finishes.
 * Each form row opens a child screen whose result is written back into the shared info object and
 * sets hasChanged. onSave checks meter readings when deliverNow is set, then returns info as the
 * result.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.GsonType
import com.brarato.ext.fillArgs
import com.brarato.ext.push
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.modules.delivery.ItemListActivity
import com.brarato.modules.delivery.MeterEditActivity
import com.brarato.modules.delivery.MeterInfoActivity
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.modules.delivery.bean.DeliverItemData
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement

/**
 * 交割界面，填写房间物品与水电煤数据后返回结果
 */
class DeliveryCreateActivity : BaseActivity() {

    /**
     * Set only after a child screen returns RESULT_OK with data; onBackPressed uses it to decide
     * whether to warn before leaving.
     */
    var hasChanged = false
    /**
     * Shared state: both edit callbacks write into this object, and onSave returns it as the
     * "data" extra.
     */
    lateinit var info: ContractInfo
    private var action = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("物业交割")
        // A missing extra gives 0; 2 marks a renewal, and 0, 3 or 5 request a new item list.
        action = intent.getIntExtra("action", 0)
        // If the extra is absent, casting null to the non-null ContractInfo throws.
        info = intent.getSerializableExtra("data") as ContractInfo

        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
        // Renewals skip the network load and use the data carried in the intent.
        if (isRenew()) {
            createForm()
        } else getData()
    }

    /**
     * For example, action 1 with tagId 5 and parentId 12 gives true, while tagId 5 with parentId 0
     * gives false.
     */
    private fun isRenew(): Boolean = when (action) {
        2 -> true
        else -> {
            //付款方式=预缴 && 父合同ID>0，即预缴续期
            if (info.tagId == 5) {//预缴
                if (info.parentId > 0)//父合同
                    true
                else false
            } else false
        }
    }

    private fun getData() {
        // The form is built in the completion handler, after both requests, so it shows whatever
        // was filled in.
        loading {
            //初始化房间物品数据
            if (info.roomItems.isNullOrEmpty()) {
                // Only the first model is used, and an empty data list leaves roomItems null.
                info.roomItems = Net.jsonRetrofit.create(ContractApi::class.java)
                    .getItemsModels(info.bizType, info.houseId, info.roomId)
                    .data.firstOrNull()?.let { item ->
                        info.roomItemsModelId = item.id
                        // rlist entries come before clist entries, and a null list adds nothing.
                        ArrayList<RoomItem>().apply {
                            item.rlist?.let { addAll(it) }
                            item.clist?.let { addAll(it) }
                        }
                    }
            }
            //初始化水电煤数据
            if (info.livingCost.isNullOrEmpty()) {
                // The fresh list is created first, then the response's data entries and otherData
                // entries are appended to it in that order.
                info.livingCost = ArrayList()
                Net.jsonRetrofit.create(MeterApi::class.java)
                    .meterList(info.houseId, info.roomId, info.bizType)
                    .let { (info.livingCost as? ArrayList<Meter>)?.run { addAll(it.data);addAll(it.otherData) } }
            }
        }.invokeOnCompletion { createForm() }
    }

    private fun createForm() {
        val items = info.roomItems
        val meters = info.livingCost
        // With zero meters the row shows no value and is disabled.
        val meterCount = meters?.size ?: 0

        val form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
        form.replaceElements(
            listOf(
                DividerElement.gap(),
                // 房间物品
                ActionElement()
                    .action { editRoomItems(it) }
                    .setHint("${items?.filter { it.count > 0 }?.size ?: 0}项")
                    .setTitle("房间物品"),
                // 水电煤读数
                ActionElement()
                    .action { editMeter(it) }
                    .setHint("请前往网页端配置仪表")
                    .setValueWithOutValueChange(if (meterCount > 0) "${meterCount}项" else null)
                    .setTitle("水电煤读数")
                    .disable(meterCount == 0)
                    .setDecoration(false)
            )
        )
    }

    private fun editRoomItems(element: ActionElement) {
        // Null room items are sent to the list screen as an empty list.
        val models = info.roomItems ?: ArrayList()
        push(
            Intent(this, ItemListActivity::class.java).fillArgs(
                "data" to DeliverItemData(
                    models, info.bizType, info.houseId, info.roomId, info.roomItemsModelId, isNewModels()
                )
            )
        ) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                val dt = data.getSerializableExtra("data") as DeliverItemData
                // The hint counts only items with count above zero; counts 2, 0, 1 show "2项".
                element.setHint("${dt.items.filter { it.count > 0 }.size}项")
                element.reload()
                info.roomItems = dt.items
                info.roomItemsModelId = dt.modelId
                hasChanged = true
            }
        }
    }

    //是否创建新的物品列表
    private fun isNewModels(): Boolean = when (action) {
        // These action codes ask the item screen to create a new list; every other code reuses the
        // existing one.
        0, 3, 5 -> true
        else -> false
    }

    private fun editMeter(element: ActionElement) {
        if (isRenew()) {
            // Renewals open a read-only meter screen with no result callback, so nothing here
            // changes.
            push(
                Intent(this, MeterInfoActivity::class.java).fillArgs(
                    "data" to Gson().toJson(info.livingCost),
                    "time" to info.deliveryDate
                ),
                null
            )
        } else {
            push(
                Intent(this, MeterEditActivity::class.java).fillArgs(
                    "data" to Gson().toJson(info.livingCost),
                    "deliverNow" to info.deliverNow
                )
            ) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // deliverNow is stored even when false, but the date and meters are replaced
                    // only when it is true.
                    info.deliverNow = data.getBooleanExtra("deliverNow", false)
                    if (info.deliverNow) {//如果要填写读数，则单独保存与读数相关的数据
                        info.deliveryDate = data.getStringExtra("time")
                        val meters: ArrayList<Meter> =
                            data.getStringExtra("data").let { json ->
                                if (json.isNullOrEmpty()) {
                                    ArrayList()
                                } else {
                                    // An empty or missing JSON string yields an empty list, so the
                                    // row shows "0项".
                                    Gson().fromJson(json, GsonType(ArrayList::class.java, arrayOf(Meter::class.java)))
                                }
                            }
                        element.setValue("${meters.size}项")
                        info.livingCost = meters
                    }
                    hasChanged = true
                }
            }
        }
    }

    private fun onSave() {
        if (info.deliverNow){
            // 验证表单
            if(info.livingCost?.filter { meter->!meter.isPrePay }?.map { it.feeMeter }?.contains(null)!=false){
                toast("请填写水电煤数据")
                return
            }
        }

        val data = Intent().apply { putExtra("data", info) }
        setResult(Activity.RESULT_OK, data)
        showMsg("保存成功")
        finish()
    }

    override fun onBackPressed() {
        if (hasChanged)
            // The parent back handling runs only when the user confirms leaving.
            TipDialog(this).show("离开当前页面，数据将不保存") {
                super.onBackPressed()
            }
        else super.onBackPressed()
    }

    override fun buildView(): Int = R.layout.activity_simple_form
}
