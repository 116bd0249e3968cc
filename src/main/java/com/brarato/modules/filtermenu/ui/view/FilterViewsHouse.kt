/*
 * Builds single-choice list filter views for house listings: rental type, house status and sort
 * order. Each option pairs an Int code with a label, and the label is both the option text and the
 * displayed value. Each view hands the server a map built from the selected pair, and every view
 * starts with setValue(null). Only the type and status views enable setNeedAll, while the sort
 * view instead sets setSort(true).
 */
package com.brarato.modules.filtermenu.ui.view

import androidx.fragment.app.FragmentActivity
import com.brarato.filter.elements.FilterView
import com.brarato.filter.elements.ListFilterView

class FilterViewsHouse {

    constructor(context: FragmentActivity) {
        activity = context
    }

    private val activity: FragmentActivity

    /**
     * Only the Int code is sent under key, so choosing 整租 puts 1 into bizType. The list order (2,
     * 1, 3) sets display order only.
     */
    fun createFilterHouseBizType(
        titleName: String = "出租类型",
        key: String = "bizType"
    ): FilterView<Pair<Int, String>> {
        return ListFilterView.createInstance<Pair<Int, String>>(activity, 0)
            .setOptions(listOf(2 to "合租", 1 to "整租", 3 to "独栋"))
            .setNeedAll(true)
            .setOptionToString { pair -> pair.second }
            .setDisplayValue { pair -> pair.second }
            .setValueToServer { pair -> hashMapOf(key to pair?.first) }
            .setTitle(titleName)
            .setValue(null)
            .build()
    }

    /**
     * Codes are sent unchanged and skip 3 and 4, so 在租中 sends houseStatus = 5.
     */
    fun createFilterHouseStatus(
        titleName: String = "房源状态",
        key: String = "houseStatus"
    ): FilterView<Pair<Int, String>> {
        return ListFilterView.createInstance<Pair<Int, String>>(activity, 0)
            .setOptions(listOf(1 to "空房可租", 2 to "空房不可租", 5 to "在租中"))
            .setNeedAll(true)
            .setOptionToString { pair -> pair.second }
            .setDisplayValue { pair -> pair.second }
            .setValueToServer { pair -> hashMapOf(key to pair?.first) }
            .setTitle(titleName)
            .setValue(null)
            .build()
    }

    /**
     * Option codes are local indices that are split into a sortField and sortType pair. For
     * example, 4 becomes field 1, type 2, while 0 or no selection gives null for both. A new
     * option needs a case in both when blocks.
     */
    fun createFilterSort(
        titleName: String = "",
    ): FilterView<Pair<Int, String>> {
        return ListFilterView.createInstance<Pair<Int, String>>(activity, 0)
            .setOptions(
                listOf(
                    //注意更改时命令和文字都更改
                    0 to "默认排序",
                    1 to "空置天数从少到多",
                    2 to "空置天数从多到少",
                    3 to "面积从小到大",
                    4 to "面积从大到小",
                    5 to "租金从低到高",
                    6 to "租金从高到低"
                )
            )
            .setOptionToString { pair -> pair.second }
            .setDisplayValue { pair -> pair.second }
            .setValueToServer { pair ->
                hashMapOf("sortField" to when (pair?.first) {
                    1 -> 3
                    2 -> 3
                    3 -> 1//1：面积 2：租金 3：空置天数
                    4 -> 1
                    5 -> 2
                    6 -> 2
                    else -> null
                },
                    "sortType" to when (pair?.first) {
                        1 -> 1
                        2 -> 2
                        3 -> 1//1：从小到大 2：从大到小
                        4 -> 2
                        5 -> 1
                        6 -> 2
                        else -> null
                    }
                )
            }
            .setTitle(titleName)
            .setValue(null)
            .setSort(true)
            .build()
    }
}
