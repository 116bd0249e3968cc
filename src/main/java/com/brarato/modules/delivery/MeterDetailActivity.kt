/*
 * Shows one Meter, passed as JSON in the intent's "data" extra, as a form with its reading,
 * attachment photos and remark, which can be edited only when the "editable" extra is true.
 * onCreate parses the meter and builds the form. The save button validates the form, uploads the
 * selected images inside loading, and then onSave writes the form's values back into the same
 * Meter and returns it as JSON with RESULT_OK. Elements are found again by their tags "meter",
 * "img" and "remark", so those tags must match between createForm and the save path.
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
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.setVisible
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.form.rule.Rule
import com.brarato.image.ImageManager
import com.brarato.image.ServerImage
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.elelment.MeterEditElement
import com.brarato.net.loading
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.TipElement
import faraday.utils.FaradayMedia
import faraday.utils.convertToServerImage

class MeterDetailActivity : BaseActivity() {

    /**
     * Parsed once in onCreate, changed in place by uploadImages and onSave, then serialized back
     * to the caller.
     */
    private var data: Meter? = null
    private var editable = false
    private var form: Form? = null
    override fun buildView(): Int = R.layout.activity_simple_form
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        editable = intent.getBooleanExtra("editable", false)
        // The caller must supply the "data" extra: Gson returns null for a null string, and the !!
        // would then throw during onCreate.
        data = Gson().fromJson<Meter>(intent.getStringExtra("data"), Meter::class.java)!!

        // The title is one of two prefixes, chosen by isCommon, followed by meterTypeName.
        setToolbar("${if (data!!.isCommon) "公区·" else "房间·"}${data!!.meterTypeName}")

        createForm(data!!)

        findViewById<TextView>(R.id.saveBtn).setVisible(editable)
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { uploadImages() }
    }

    private fun createForm(data: Meter) {
        form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
        val elements: MutableList<Element<*>> = mutableListOf()

        // The tip text depends on isPrePay.
        elements.add(TipElement().setTitle(if (data.isPrePay) "“预付费”需待租客充值后才能使用" else "“后付费”房间，可正常抄表出账单(公区不出账单)"))
        elements.add(TextElement("").setTitle("支付方式").setValue(data.desc).disable(true))

        // onSave reads the reading back through the "meter" tag; the required rule makes
        // validation fail when it is empty.
        val meter = MeterEditElement(data, editable, "meter")
            .addRule(Rule.required("请输入底数"))
            .setTitle("底数")
            .setValue(data.feeMeter)
        elements.add(meter)
        elements.add(DividerElement.gap())
        val images = ArrayList<FaradayMedia>()
        val serverImages: List<ServerImage>? = data.images
        // A null image list becomes an empty one, so the selector starts with nothing selected.
        val faradayImages = serverImages?.map { FaradayMedia.from(it) } ?: listOf()
        images.addAll(faradayImages)
        elements.add(
            ImageSelectorElement("img")
                .setValue(images)
                .setTitle("附件照片")
                .disable(!editable)
                .setDecoration(false)
        )

        elements.add(DividerElement.gap())

        val remark = TextAreaElement.createInstance("remark")
            .setSubText(if (!editable && data.remark.isNullOrEmpty()) "无" else "")
            .setHint("选填")
            .setValue(data.remark)
            .disable(!editable)
            .setTitle("备注")
        elements.add(remark)

        elements.add(DividerElement.bottom())
        form?.replaceElements(elements)
    }

    private fun uploadImages() {
        findViewById<RecyclerView>(R.id.recyclerView).clearFocus()
        // A failed validation returns before any upload starts or any data changes.
        if (form?.extIsNotValid() == true) return

        loading {
            val images: List<FaradayMedia>? =
                (form?.getElementByTag("img") as? ImageSelectorElement)?.value

            // With no images selected, the upload is skipped and data.images is cleared, and
            // onSave still runs.
            if (!images.isNullOrEmpty()) {
                // The uploaded results replace data.images entirely, so the saved list is exactly
                // what the selector holds.
                val fileList = ImageManager.uploadAsync("bill_proof", images)
                val serverImages = fileList.map { it.convertToServerImage() }
                data?.images = serverImages.toMutableList()
            } else if (images != null) {
                data?.images = mutableListOf()
            }

            onSave()
        }
    }

    private fun onSave() {
        data?.let {
            it.feeMeter =
                (form?.getElementByTag("meter") as? MeterEditElement)?.value ?: 0f
            it.remark = (form?.getElementByTag("remark") as? TextAreaElement)?.value ?: ""

            val result = Intent()
            // The result goes under the same "data" key as the input, so the caller can parse it
            // with the same Meter class.
            result.putExtra("data", Gson().toJson(it))
            setResult(Activity.RESULT_OK, result)
            showMsg("保存成功")
            finish()
        }
    }


}
