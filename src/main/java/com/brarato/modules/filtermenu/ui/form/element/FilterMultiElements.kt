/*
 * Builds the bedroom-count multi-select filter element, where each option pairs a code sent to the
 * server with a label shown on the chip.
 */
package com.brarato.modules.filtermenu.ui.form.element

import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.form.element.base.FilterMultiElement

object FilterMultiElements {

    /**
     * 创建居室
     * @param tag String
     * @param titleName String
     * @return Element<*>
     */
    fun createBedRoomMultiElement(tag: String = "bedRooms", titleName: String = "居室", isRoom: Boolean = false): Element<*> {
        return FilterMultiElement.createInstance<Pair<Int, String>>(tag).setTitleName(titleName).setOptions(
            if (isRoom) listOf(Pair(2, "2居"), Pair(3, "3居"), Pair(4, "4居"), Pair(19, "5居+"))
            else
                listOf(Pair(1, "1居"), Pair(2, "2居"), Pair(3, "3居"), Pair(18, "4居+"))
        ).setOptionToString {
            it.second
        }.setValueToServer {
            // Sends the selected codes joined with ", " under the tag. For example, picking 2居 and
            // 3居 gives "2, 3". A null value sends null.
            hashMapOf(
                Pair(
                    it.tag,
                    it.value?.map { i -> i.first }?.toTypedArray()
                        ?.joinToString()
                )
            )
        }
    }
}
