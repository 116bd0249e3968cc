/*
 * Builds the detail section of a house-listing form and installs it with `form.replaceElements`.
 * `isEntireRent` selects between two variants. For a whole-unit rental, the form shows a
 * resource-based image title, a required orientation picker, the apartment amenity list and a
 * special-features picker. Otherwise it shows a common-area image title and the room
 * common-amenity list. Divider gaps separate the groups in both variants.
 */
package com.brarato.ui.form.create

import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.MultiPickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.litepal.OrientationData
import com.brarato.ui.form.ApartmentElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImagePreviewSelectorElement
import com.brarato.ui.form.InputElement

class CommHouseDetailForm {
    companion object {
        fun create(form: Form, isEntireRent: Boolean) {
            val list = ArrayList<Any>()

            // The entire-rent title comes from a string resource; the other variant uses a fixed
            // literal.
            list.add(ImagePreviewSelectorElement("images").setDecoration(false)
                    .setTitle(if (isEntireRent) form.context.getString(R.string.btn_image_select) else "添加公共区域图片"))

            list.add(DividerElement.gap())

            list.add(ApartmentElement.newInstance().setDecoration(false))

            list.add(DividerElement.gap())

            // `minFloat` takes two messages: one for an area not above 0, and one for an empty
            // field.
            list.add(InputElement.float("space").setHint("必填")
                    .addRule(Rule.minFloat(0.0f, "面积要大于0", "请填写面积"))
                    .setTitle("面积(㎡)"))

            if (isEntireRent) {
                // Options come from `OrientationData.findAllSort()`, and only the selected item's
                // `key` is sent.
                list.add(PickerElement.createInstance<OrientationData>("orientation").setOptions(OrientationData.findAllSort())
                        .setOptionToString { it.name }
                        .setDisplayValue { it.name }
                        .setValueToServer { hashMapOf(it.tag to it.value?.key) }
                        .addRule(Rule.required("请选择朝向"))
                        .setDecoration(false)
                        .setTitle("朝向"))
            }

            list.add(DividerElement.gap())

            if (isEntireRent) {
                // Only options whose `status` is 1 are listed. The preference source is reached
                // through a safe call, so a null `preference` passes null options. The selection
                // is sent as one string built by `joinToString`, which uses ", " between items and
                // each `Feature`'s string form.
                list.add(MultiPickerElement.createElement<Feature>("amenities")
                        .setOptionFilter { it.status == 1 }
                        .setOptions(UserManager.preference?.aptAmenity)
                        .setTitle("配备")
                        .setValueToServer { element ->
                            hashMapOf(element.tag to element.value?.joinToString())
                        })
            } else {
                // Uses the same `amenities` tag as the entire-rent branch, so the server receives
                // a single field whichever option list is shown.
                list.add(MultiPickerElement.createElement<Feature>("amenities")
                        .setOptionFilter { it.status == 1 }
                        .setOptions(UserManager.preference?.roomCommAmenity)
                        .setTitle("公共配备")
                        .setValueToServer { element ->
                            hashMapOf(element.tag to element.value?.joinToString())
                        })
            }

            if (isEntireRent) {
                // The special-features picker exists only for whole-unit rentals; it uses the same
                // status filter and joined-string encoding as amenities.
                list.add(MultiPickerElement.createElement<Feature>("specials")
                        .setOptionFilter { it.status == 1 }
                        .setOptions(UserManager.preference?.aptFeature)
                        .setTitle("特色")
                        .setDecoration(false)
                        .setValueToServer { element ->
                            hashMapOf(element.tag to element.value?.joinToString())
                        })
            }

            list.add(DividerElement.gap())

            // The description has no rule, so it may be left empty.
            list.add(TextAreaElement.createInstance("description")
                    .setHint("补充说明写在这里吧！想怎么写都行，有房，任性！")
                    .setTitle("备注"))

            form.replaceElements(list)
        }
    }
}
