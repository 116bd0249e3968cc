/*
 * Builds the address section of a house-listing form as an ordered element list and installs it
 * with `form.replaceElements`. The elements form a dependency chain. The city picker loads from
 * local LitePal city records and starts on the user's default city. The estate search queries
 * `CompoundService` for the chosen city, and changing the city clears the estate. The disabled
 * business-area and address fields are hidden until an estate is picked, and are then filled from
 * it. Floor pickers, unit inputs and the elements from `DepartElements` follow.
 */
package com.brarato.ui.form.create

import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.Header
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextElement
import com.brarato.form.rule.Rule
import com.brarato.net.Net
import com.brarato.service.api.CompoundService
import com.brarato.service.entity.litepal.CityData
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.SearchElement
import com.brarato.ui.form.model.Compound
import org.litepal.LitePal

class CommHouseAddressForm {
    companion object {
        fun create(form: Form) {
            val context = form.context

            val list = ArrayList<Any>()

            // The header's config callback fills the two tip views from string resources, so the
            // text follows the app's localized resources.
            list.add(Header.createInstance("createPrice header", 923872986, R.layout.create_form_header).setConfig { holder, _ ->
                holder.setText(R.id.tip_one, context.resources.getString(R.string.tip_create_house_one))
                holder.setText(R.id.tip_two, context.resources.getString(R.string.tip_create_house_two))
            })

            // Reads every stored city from the local LitePal database; an empty table leaves the
            // picker with no options.
            val citys = LitePal.findAll<CityData>()

            list.add(PickerElement.createInstance<CityData>("cityId").setOptions(citys).setOptionToString { it.chName }
                    .setDisplayValue { it.chName }
                    .setValueWithOutValueChange(UserManager.getDefaultCity())
                    .setValueToServer { hashMapOf(it.tag to it.value?.cityId) }
                    .valueChange {
                        // The estate search is scoped to a city, so a city change drops any estate
                        // picked for the previous city.
                        it.form?.getElementByTag("estate")?.value = null
                    }
                    .addRule(Rule.required("请选择城市")).setTitle("城市"))

            list.add(SearchElement.newInstance("estate")
                    .setResponseItemToString { it.name }
                    .setFlatMapSearchKey { key ->
                        (form.getElementByTag("cityId") as? PickerElement<CityData>)?.value?.let {
                            Net.rxRetrofit.create(CompoundService::class.java).search(it.cityId, key)
                        }
                    }
                    .setDisplayValue { it.name }
                    .hidden({
                        // Hides the estate search while no city is chosen; the `cityId` tag passed
                        // next names the element this condition reads.
                        val element = it.getElementByTag("cityId")
                        element == null || element.value == null
                    }, "cityId")
                    .valueChange { element ->
                        element.value?.let {
                            // the address is only filled in when the business area element is present
                            val businessElement = form.getElementByTag("ELEMENT_BUSINESS") as? TextElement ?: return@let
                            // The business text is town and district joined by one space, e.g.
                            // town "A" and district "B" give "A B".
                            businessElement.setValue(it.townName + " " + it.districtName)
                            val addressElement = form.getElementByTag("ELEMENT_ADDRESS") as? TextElement
                            // The address field is optional here, so a missing element is skipped
                            // via the safe call.
                            addressElement?.setValue(it.address)
                        }
                    }
                    .setTitle("小区")
                    .setNoValueDisplayText("请选择")
                    .addRule(Rule.required("请选择小区")))

            // Shared hidden condition for the fields that depend on an estate: they stay hidden
            // while `estate` is missing or empty.
            fun hideBA(element: Element<*>): Element<*> {
                return element.hidden({ form ->
                    val compoundElement = form.getElementByTag("estate")
                    compoundElement == null || compoundElement.value == null
                }, "estate")
            }

            list.add(hideBA(TextElement.createInstance("ELEMENT_BUSINESS").setTitle("商圈").disable(true)))

            list.add(hideBA(TextElement.createInstance("ELEMENT_ADDRESS").setTitle("地址")).disable(true))

            // One list of 1 to 99 serves both the floor column and the total-floors column.
            val floors = (1..99).toList()

            list.add(DoublePickerElement.createInstance<Int, Int>("ELEMENT_FLOOR", floors)
                    .setLeftOptionToString { "第${it}楼" }
                    .setRightOptionToString { "共${it}层" }
                    .setRightData(floors)
                    .setDisplayValue { "${it.l}层/共${it.r}层" }
                    .setValueToServer { e ->
                        // floor and total floor are sent as separate fields
                        object : HashMap<String, Any?>() {
                            // Entries are added only when a value exists, so an empty selection
                            // sends an empty map. The pair (3, 18) sends floor=3 and
                            // totalFloor=18.
                            init {
                                e.value?.let { doubleValue ->
                                    put("floor", doubleValue.l)
                                    put("totalFloor", doubleValue.r)
                                }
                            }
                        }
                    }
                    .setNoValueDisplayText("请选择")
                    .addRule(Rule.required("请选择楼层"))
                    .setTitle("楼层"))

            // Building and cell carry no rule, so they may stay empty; only the room number is
            // required.
            list.add(InputElement.text("building").setHint("选填").setTitle("号/座/栋"))

            list.add(InputElement.text("cell").setHint("选填").setTitle("单元号"))

            list.add(InputElement.text("room").setHint("必填")
                    .addRule(Rule.required("请填写房间号")).setTitle("房间号"))

            // The elements from `DepartElements` are appended last, so they render after the
            // address fields.
            list.addAll(DepartElements.create())

            form.replaceElements(list)
        }
    }
}
