/*
 * Builds the building-detail step of the listing form and replaces the form's elements with it.
 * The steps are public-area images, a multi-select of amenities, and one or more building style
 * entries. Amenity options come from the user preference, and only features with status 1 are
 * offered. Style entries are added through an AddElement factory. Each style entry shows a
 * one-time swipe-to-delete toast, remembered as a boolean in a shared-preferences file.
 */
package com.brarato.ui.form.create

import android.content.SharedPreferences

import com.brarato.base.utils.prefFile
import com.brarato.base.utils.toast
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.Element
import com.brarato.form.model.MultiPickerElement
import com.brarato.service.entity.litepal.Feature
import com.brarato.ui.form.BuildingStyleElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImagePreviewSelectorElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.model.BuildIngStyleRule

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CreateBuildingDetailForm {

    companion object {

        fun create(form: Form) {
            mutableListOf<Element<*>>().apply {
                this += ImagePreviewSelectorElement("images")
                        .setTitle("添加楼栋公共区域图片")

                this += DividerElement.gap()


                val preference = UserManager.preference
                // Null when there is no user preference, leaving the picker without options.
                var options = preference?.bldCommAmenity
                this += MultiPickerElement.createElement<Feature>("amenities")
                        .setOptionFilter { feature: Feature -> feature.status == 1 }
                        .setOptions(options)
                        .setTitle("公共配备")
                        .setValueToServer {
                            // Sends the chosen amenities joined with ", " under "amenities", or
                            // null when none are chosen.
                            hashMapOf(it.tag to it.value?.joinToString())
                        }

                this += TxtElement.lightTitle("房源类型")

                // The first style entry has index 0 and cannot be deleted, so at least one always
                // remains.
                this += BuildingStyleElement
                        .createInstance("style_0", 0)
                        .setCanDelete(false)
                        .addRule(BuildIngStyleRule.rule())
                        .onClick { showTipAtFirstAdd() }

                this += AddElement.createElement("styleList", {
                    // For an added entry with it = 2, the tag becomes "style_21" and the index 3.
                    BuildingStyleElement
                            .createInstance("style_${it}1", it + 1)
                            .addRule(BuildIngStyleRule.rule())
                            .onClick { showTipAtFirstAdd() }
                })



                form.replaceElements(this)
            }
        }

        /**
         * Opened on first access to the flag below.
         */
        private val prefs: SharedPreferences by lazy {
            prefFile("yxr_prefs")
        }

        // whether the swipe-to-delete hint has already been shown
        private var shareFirstAddKEY by object : ReadWriteProperty<Any?, Boolean> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
                // The key is the property name; a missing or non-boolean entry reads as false.
                return prefs.all[property.name] as? Boolean ?: false
            }

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
                prefs.edit().putBoolean(property.name, value).apply()
            }

        }

        private fun showTipAtFirstAdd() {
            // The flag is written before the toast, so the hint appears only on the first click
            // ever, not once per form.
            if (!shareFirstAddKEY) {
                shareFirstAddKEY = true
                toast("左滑可删除")
            }
        }
    }
}
