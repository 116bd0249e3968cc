/*
 * Lets the user review and adjust the items handed over with a lease, starting from the
 * DeliverItemData passed in the "data" extra. loadData fetches item templates from ContractApi
 * inside loading, and createForm turns a room list and a public-area list into CountElement rows.
 * Each row edits its RoomItem in place, either inline or through ItemEditActivity, and marks
 * hasChanged. onSave writes the shared items list back into data and returns it with RESULT_OK.
 * onBackPressed asks for confirmation first if anything changed.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.GsonType
import com.brarato.ext.fillArgs
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.push
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.image.ServerImage
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ItemModel
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.modules.delivery.bean.DeliverItemData
import com.brarato.modules.delivery.elelment.CountElement
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.activity_item_list.*

class ItemListActivity : BaseActivity() {

    // Set by any inline count change or accepted edit result; onBackPressed reads it to decide
    // whether to confirm leaving.
    private var hasChanged = false
    private val data: DeliverItemData by lazy {
        intent.getSerializableExtra("data") as DeliverItemData
    }

    private var form: Form? = null
    // Flat list of the RoomItem objects the form shows, room items first and then public-area
    // items. Rows mutate these same objects, so onSave hands them back with their edited values.
    private var items = mutableListOf<RoomItem>()
    private var models = mutableListOf<ItemModel>()


    override fun buildView(): Int = R.layout.activity_item_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar("物品交割")
        saveBtn.onClick { onSave() }
        modelTxt.onClick { pickModel() }

        loadData()
    }


    private fun loadData() = loading {

        models = Net.jsonRetrofit.create(ContractApi::class.java)
            .getItemsModels(data.bizType, data.houseId, data.roomId).data

        // When existing items are edited outside a new contract, an entry with id 0 carrying the
        // data's own lists is put first, so the current items stay selectable next to the server
        // templates.
        if (data.items.isNotEmpty() && !data.isNewContract) {
            models.add(0, ItemModel(0, "不使用模板", 0, 0, 0, data.cList, data.rList))
        }

        // With no items yet, the first template, if any, seeds the form. Otherwise the entry whose
        // id matches data.modelId is labelled and the data's own lists are shown.
        if (data.items.isEmpty()) {
            models.firstOrNull()?.run {
                modelTxt.text = name
                createForm(rlist, clist)
            }
        } else {
            models.first { it.id == data.modelId }.run {
                modelTxt.text = name
                createForm(data.rList, data.cList)
            }
        }
    }

    private fun pickModel() {

        // If the current modelId is not in models, indexOfFirst gives -1 and the picker starts at
        // index 0.
        val selectIndex = models.indexOfFirst {
            it.id == data.modelId
        }.run {
            if (this >= 0) this else 0
        }

        SinglePicker(this, models)
            .setSelection(selectIndex)
            .show { _, item ->
                modelTxt.text = item.name
                data.modelId = item.id
                items.clear()
                item.rlist?.let { items.addAll(it) }
                item.clist?.let { items.addAll(it) }
                createForm(item.rlist ?: listOf(), item.clist ?: listOf())
            }
    }

    private fun createForm(roomItems: List<RoomItem>?, houseItems: List<RoomItem>?) {

        // items is rebuilt here from the two lists, so it always matches the rows that are
        // displayed.
        items.clear()

        // A new Form is bound to recyclerView on each call, and replaceElements swaps in the
        // complete row list.
        form = Form(this, recyclerView)

        val list = mutableListOf<Element<*>>()

        if (!roomItems.isNullOrEmpty()) {
            items.addAll(roomItems)
            list.add(TxtElement.lightTitle("房间物品"))
            list.addAll(roomItems.map { createElement(it) })
        }

        if (!houseItems.isNullOrEmpty()) {
            items.addAll(houseItems)
            list.add(TxtElement.lightTitle("公区物品"))
            list.addAll(houseItems.map { createElement(it) })
        }

        list.add(DividerElement.bottom())
        form?.replaceElements(list)
    }


    private fun createElement(item: RoomItem): Element<*> =
        CountElement()
            .onEdit { onEdit(it, item) }
            .setTitle(item.iname)
            .setValue(item.count)
            .valueChange {
                // A null value from the counter is stored as 0.
                hasChanged = true
                item.count = it.value ?: 0
            }

    private fun onEdit(element: CountElement, item: RoomItem) {
        // The result is applied only when the code is -1, which is the value of
        // Activity.RESULT_OK, and an intent came back.
        push(
            Intent(this, ItemEditActivity::class.java)
                .fillArgs("data" to item)
        ) { code, intent ->
            if (code == -1 && intent != null) {

                hasChanged = true

                item.apply {

                    count = intent.getIntExtra("cnt", 0)
                    remark = intent.getStringExtra("remark")
                    brand = intent.getStringExtra("brand")

                    // -1 is the default when "price" is absent, and it is converted to null so
                    // that a missing price clears the field.
                    price = intent.getFloatExtra("price", -1f)
                    if (price == -1f) price = null

                    // An empty "images" string yields an empty list. Otherwise the JSON is parsed
                    // as ArrayList<ServerImage> through GsonType.
                    val imageStr = intent.getString("images")

                    images = if (imageStr.isEmpty()) arrayListOf() else {
                        Gson().fromJson<ArrayList<ServerImage>>(
                            imageStr,
                            GsonType(ArrayList::class.java, arrayOf<Type>(ServerImage::class.java))
                        )
                    }

                    //更新数量条目
                    element.value = count
                }
            }
        }
    }


    private fun onSave() {
        // The same list instance is assigned, and data travels back as the Serializable "data"
        // extra.
        data.items = items
        val intent = Intent()
        intent.putExtra("data", data)
        setResult(Activity.RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }

    override fun onBackPressed() {
        // An unchanged screen closes at once. Otherwise only the TipDialog's confirm callback
        // leaves the screen, and it sets no result.
        if (hasChanged)
            TipDialog(this).show("离开当前页面，数据将不保存") { super.onBackPressed() }
        else
            super.onBackPressed()
    }

}
