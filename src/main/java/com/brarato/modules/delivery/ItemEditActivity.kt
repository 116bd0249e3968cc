/*
 * Shows one RoomItem, passed as the serializable "data" extra, in a form for count, brand, price,
 * photos and remark, and on save returns the edited values as separate result extras. onCreate
 * builds the form with tagged elements, and onSave reads them back by the same tags, so a tag
 * renamed in one place must be renamed in the other. Photos are uploaded inside the loading block,
 * and setResult and finish run in that same block after the upload call returns.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form
import com.brarato.form.model.TextAreaElement
import com.brarato.image.ImageManager
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.net.loading
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement
import faraday.utils.FaradayMedia
import faraday.utils.convertToServerImage

/**
 * 物品详情：数量、品牌、价格、照片和备注，保存后逐项返回给物品交割界面
 */
class ItemEditActivity : BaseActivity() {

    private lateinit var form: Form

    override fun buildView(): Int = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is missing or is not a RoomItem, so every caller must pass
        // it.
        val item = intent.getSerializableExtra("data") as RoomItem
        setToolbar(item.iname ?: "")

        form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
        form.replaceElements(listOf(
            DividerElement.gap(),
            InputElement.int("cnt").setTitle("数量").setValue(item.count),
            InputElement.text("brand").setTitle("品牌").setValue(item.brand),
            InputElement.float("price").setTitle("价格").setValue(item.price),
            DividerElement.gap(),
            ImageSelectorElement("img").setValue(ArrayList(item.images?.map { FaradayMedia.from(it) } ?: listOf()))
                .setTitle("照片").setDecoration(false),
            DividerElement.gap(),
            TextAreaElement.createInstance("remark").setHint("选填").setValue(item.remark).setTitle("备注"),
            DividerElement.bottom()
        ))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
    }

    private fun onSave() {
        // The field being edited writes its value when it loses focus.
        findViewById<RecyclerView>(R.id.recyclerView).clearFocus()
        loading {
            // When the element is missing or has no value, an empty list goes to the upload.
            val images = form.getElementByTag<ImageSelectorElement>("img")?.value ?: mutableListOf()
            // The uploaded images go back as one JSON string under "images", so the caller has to
            // parse it rather than read a list extra.
            val serverImages = ImageManager.uploadAsync("bill_proof", images).map { it.convertToServerImage() }
            // The count falls back to 0 when the field is empty or not an Int, while brand and
            // remark may come back null.
            val result = Intent()
                .putExtra("cnt", form.getElementByTag("cnt")?.value as? Int ?: 0)
                .putExtra("brand", form.getElementByTag("brand")?.value as? String)
                .putExtra("remark", form.getElementByTag("remark")?.value as? String)
                .putExtra("images", Gson().toJson(serverImages))
            // A missing price is left out; the caller reads it as none.
            (form.getElementByTag("price")?.value as? Float)?.let { result.putExtra("price", it) }
            // This is the only result the screen sets: leaving with back gives the caller
            // RESULT_CANCELED and no extras.
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }
}
