/*
 * Factory functions for single-pick filter elements: city, price range and two employee pickers.
 * Each sets a setValueToServer lambda that turns the element's current value into a map of request
 * keys. A null value maps to null under each key.
 */
package com.brarato.modules.filtermenu.ui.form.element

import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.data.bean.CityResponse
import com.brarato.modules.filtermenu.data.bean.PriceRange
import com.brarato.modules.filtermenu.ui.form.element.base.FilterEmployeeElement
import com.brarato.modules.filtermenu.ui.form.element.base.FilterSinglePickerElement
import com.brarato.modules.filtermenu.ui.form.element.other.FilterMoneyRangeElement
import com.brarato.service.entity.response.Employee

object FilterPickerElements {

    /**
     * 房源城市
     * @param tag String
     * @return Element<*>
     */
    fun createAreaPickerElement(tag: String = "cityList"): Element<*> {
        // setOptions reads this right away, so createCityList runs when the element is built.
        val cityList by lazy { createCityList() }
        return FilterSinglePickerElement.createInstance<CityResponse>(tag)
            .setTitleName("房源城市")
            .setOptions(cityList)
            .setOptionToString {
                it.name
            }.setValueToServer {
                // Only the selected city's id goes to the server.
                hashMapOf(Pair(it.tag, it.value?.id))
            }
    }

    /**
     * 金额区间
     * @param tag String
     * @param keyStart String
     * @param keyEnd String
     * @return Element<*>
     */
    fun createMoneyRangeElement(
        tag: String = "range",
        keyStart: String = "priceStart",
        keyEnd: String = "priceEnd"
    ): Element<*> {
        return FilterMoneyRangeElement.createInstance(tag)
            .setValueToServer {
                val priceStart: Int?
                val priceEnd: Int?
                if (it.value?.priceStart == 0 && it.value?.priceEnd == 9999999) {
                    priceStart = null
                    priceEnd = null
                } else {
                    priceStart = it.value?.priceStart
                    priceEnd = it.value?.priceEnd
                }
                hashMapOf(
                    Pair(keyStart, priceStart), Pair(keyEnd, priceEnd)
                )
            }
    }


    /**
     * 签约人
     * @return Element<*>
     */
    fun createEmployeeElement(): Element<*> {
        // Sends the chosen employee's employeeId under the tag sginUserId.
        return FilterEmployeeElement("sginUserId")
            .setValueToServer {
                hashMapOf(Pair(it.tag, it.value?.employeeId))
            }.setTitle("签约人")
    }

    /**
     * 出房管家
     * @return Element<*>
     */
    fun createHouseUserElement(): Element<*> {
        // Same shape as the signer element, but keyed lendHouseUserId.
        return FilterEmployeeElement("lendHouseUserId")
            .setValueToServer {
                hashMapOf(Pair(it.tag, it.value?.employeeId))
            }.setTitle("出房管家")
    }
}
