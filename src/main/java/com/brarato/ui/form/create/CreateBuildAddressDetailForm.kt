/*
 * Builds the address step of the listing form and replaces the form's elements with it. It
 * contains a header with two tip texts, a city picker, a two-level area/road picker, two required
 * text inputs and the elements from DepartElements. City data is read from the local LitePal
 * database, and the user's default city is preselected. The area/road picker starts with the
 * default city's lists. A later city choice reaches that picker through its ELEMENT_BUSINESS tag.
 * The server receives cityId, townId and districtId from the two pickers.
 */
package com.brarato.ui.form.create

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.Header
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import com.brarato.ui.form.InputElement

import org.litepal.LitePal

class CreateBuildAddressDetailForm {

    companion object {

        /**
         * Tag that links the city picker's change handler to the area/road picker created further
         * down.
         */
        private const val ELEMENT_BUSINESS = "ELEMENT_BUSINESS"

        fun create(form: Form) {

            mutableListOf<Element<*>>().apply {
                val context = form.context
                // The config callback fills the two tip views from string resources whenever the
                // header is bound.
                this += Header.createInstance(
                        "createPrice header",
                        923872986,
                        R.layout.create_form_header
                ).setConfig { holder: BaseViewHolder, _: Header ->
                    holder.setText(
                            R.id.tip_one,
                            context.resources.getString(
                                    R.string.tip_create_house_one
                            )
                    )
                    holder.setText(
                            R.id.tip_two,
                            context.resources.getString(
                                    R.string.tip_create_house_two
                            )
                    )
                }
                // Loads every stored CityData row as the city options; an empty table leaves the
                // picker with nothing to choose.
                val citys = LitePal.findAll(CityData::class.java)
                // May be null, in which case the city picker starts empty and the required rule
                // fails until a city is picked.
                val defaultCity = UserManager.getDefaultCity()
                this += PickerElement.createInstance<CityData>("cityId")
                        .setOptions(citys)
                        .setOptionToString { it.chName }
                        .setDisplayValue { it.chName }
                        .setValueToServer {
                            // Sends the picked city's cityId under the element's tag "cityId", or
                            // null when nothing is picked.
                            hashMapOf(it.tag to it.value?.cityId)
                        }
                        .setValueWithOutValueChange(defaultCity)
                        // reload the business districts of the chosen city and preselect the first one
                        .valueChange {
                            it.value?.run {
                                val left = cityAreaDataList
                                (form.getElementByTag(ELEMENT_BUSINESS) as? DoublePickerElement<CityAreaData, CityAreaRoadData>)?.apply {
                                    setLeftData(left)
                                    // A city with no areas yields an empty road list rather than
                                    // null.
                                    val right = left.firstOrNull()?.cityAreaRoadDataList ?: mutableListOf()
                                    setRightData(right)
                                    // Preselects the first area and its first road so the business
                                    // value always belongs to the newly chosen city; with no road
                                    // to pick, the value is cleared.
                                    value = if (right.isEmpty()) null else DoubleValue.fromLR(left[0], right[0])
                                }
                            }
                        }
                        .addRule(Rule.required("请选择城市"))
                        .setTitle("城市")

                // The starting options come from the default city, because the city picker's
                // valueChange handler is not what fills them here. For example, a default city
                // with areas [A, B] gives left = [A, B] and right = A's roads.
                val left = mutableListOf<CityAreaData>()
                val right = mutableListOf<CityAreaRoadData>()
                // With no default city, both lists stay empty until a city is chosen.
                defaultCity?.apply {
                    left.addAll(this.cityAreaDataList)
                    if (left.isNotEmpty()) {
                        right.addAll(left.first().cityAreaRoadDataList)
                    }
                }

                this += DoublePickerElement.createInstance<CityAreaData, CityAreaRoadData>(
                        ELEMENT_BUSINESS,
                        left
                )
                        .setLeftOptionToString { l -> l.name }
                        .onLeftSelected { l ->
                            l.leftValue?.let {
                                // Picking an area replaces the road options with that area's
                                // roads; a null area leaves them unchanged.
                                l.setRightData(it.cityAreaRoadDataList)
                            }
                        }
                        .setRightData(right)
                        .setRightOptionToString { r -> r.name }
                        .setDisplayValue { dl -> "${dl.l?.name} ${dl.r?.name}" }
                        .setValueToServer {
                            // The map holds townId from the area's areaId and districtId from the
                            // road's roadId; it stays empty when no pair is selected.
                            object : HashMap<String, Any?>() {
                                init {
                                    val value = it.value
                                    value?.run {
                                        put("townId", l?.areaId)
                                        put("districtId", r?.roadId)
                                    }
                                }
                            }
                        }
                        .setTitle("商圈")
                        .setValueWithOutValueChange(null)
                        .addRule(
                                Rule.required("请选择房源所在商圈")
                        )



                // Required free-text inputs, each sent under its tag.
                this += InputElement.text("flatname")
                        .setHint("必填")
                        .setTitle("公寓名")
                        .addRule(Rule.required("请填写公寓名"))


                this += InputElement.text("address")
                        .setHint("必填")
                        .setTitle("地址")
                        .addRule(Rule.required("请填写地址"))
                this += DepartElements.create()

                // The list order here is the order the elements appear in the form.
                form.replaceElements(this)
            }
        }
    }
}
