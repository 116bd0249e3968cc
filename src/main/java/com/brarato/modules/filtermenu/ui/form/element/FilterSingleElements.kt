/*
 * Builds preconfigured single-choice filter elements, each a FilterSingleElement or
 * FilterDepartureElement created for a tag and configured through chained setters. Each factory
 * supplies a fixed option list with a label converter, or uses the departure element. Most also
 * attach a setValueToServer lambda that turns the selected value into a map of request parameters.
 * Parameter names come either from fixed keys or from the element's own tag, so changing a tag can
 * change what is sent.
 */
package com.brarato.modules.filtermenu.ui.form.element

import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.form.element.base.FilterSingleElement
import com.brarato.modules.filtermenu.ui.form.element.other.Departure
import com.brarato.modules.filtermenu.ui.form.element.other.FilterDepartureElement

/**
 * <P>Filter 单项选择  []
 *
 *
 */
object FilterSingleElements {

    /**
     * Options are index/label pairs, and only the index decides which range is sent.
     */
    fun createVaraDateSingleElement(tag: String = "vara"): Element<*> {
        return FilterSingleElement
            .createInstance<Pair<Int, String>>(tag)
            .setTitleName("空置天数")
            .setOptions(
                listOf(
                    Pair(0, "小于10天"),
                    Pair(1, "11~20天"),
                    Pair(2, "21~30天"),
                    Pair(3, "大于30天")
                )
            )
            .setOptionToString {
                it.second
            }
            .setValueToServer {
                // Both bounds stay null when nothing is selected or the index is unknown, so both
                // keys are still sent, with null values.
                var start: Int? = null
                var end: Int? = null

                when (it.value?.first) {
                    0 -> {
                        start = 0;end = 10
                    }

                    1 -> {
                        start = 11;end = 20
                    }

                    2 -> {
                        start = 21;end = 30
                    }

                    3 -> {
                        // Open-ended range: choosing index 3 sends kongzhiStart=30 and
                        // kongzhiEnd=null.
                        start = 30;end = null
                    }
                }

                // For example, index 2 yields kongzhiStart=21 and kongzhiEnd=30.
                hashMapOf(
                    "kongzhiStart" to start,
                    "kongzhiEnd" to end
                )
            }
    }

    fun createUnFinishedSingleElement(tag: String = "uncompletedType"): Element<*> {
        return FilterSingleElement
            .createInstance<Pair<Int, String>>(tag)
            .setTitleName("待完善项")
            .setOptions(
                listOf(
                    Pair(1, "基本信息"),
                    Pair(2, "图片"),
                    Pair(3, "定价"),
                    Pair(4, "描述")
                )
            )
            .setOptionToString {
                it.second
            }.setValueToServer {
                // Sends the option number under the element's tag; for example, choosing 图片 with
                // the default tag sends uncompletedType=2.
                hashMapOf(
                    it.tag to it.value?.first
                )
            }
    }

    fun createDepartureElement(tag: String = "departure"): Element<*> {
        return FilterDepartureElement.createInstance(tag)
            .setValueToServer {
                val value = it.value
                // Only departure type 5 carries a date range; for any other type, or no selection,
                // start and end are sent as null.
                val isType5 = value?.departureType == 5

                hashMapOf(
                    "departureType" to value?.departureType,
                    "departureStart" to if (isType5) value?.departureStart else null,
                    "departureEnd" to if (isType5) value?.departureEnd else null,
                )
            }
    }


    fun createTradeTypeElement(
        tag: String = "income",
        titleName: String = "交易类型",
        itemChange: ((Int?) -> Unit)? = null
    ): Element<*> {

        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName(titleName)
            .setOptions(
                listOf(
                    Pair(1, "收入"),
                    Pair(2, "支出")
                )
            )
            .setOptionToString {
                // The click callback receives the option number, or null when the clicked item is
                // null.
                it.second
            }.setOnItemClick { itemChange?.invoke(it?.first) }
            .setValueToServer {
                // Uses the tag parameter captured by the closure, so with the default tag this
                // sends income=1 or income=2.
                hashMapOf(
                    tag to it.value?.first
                )
            }
    }

    fun createFinanceTypeElement(
        tag: String = "tradeTypes",
        titleName: String = "财务类型"
    ): Element<*> {

        // Options are raw strings shown as they are, and no setValueToServer mapping is attached
        // here.
        return FilterSingleElement.createInstance<String>(tag)
            .setTitleName(titleName)
            .setOptions(
                listOf(
                    "1",
                    "4,5",
                    "3",
                    "6"
                )
            )
            .setOptionToString {
                it
            }
    }

}
