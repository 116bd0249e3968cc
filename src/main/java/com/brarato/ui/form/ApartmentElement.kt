/*
 * Builds the form's three-column layout picker: the left column offers 1 to 9 bedrooms, while the
 * centre and right columns offer 0 to 9 living rooms and bathrooms. Each option is labelled with
 * its unit, so a choice of 2, 1, 1 displays as 2室1厅1卫 and is sent as three separate keys.
 */
package com.brarato.ui.form

import com.brarato.form.model.Element
import com.brarato.form.model.TreblePickerElement
import com.brarato.form.model.helpers.TripleValue
import com.brarato.form.rule.Rule

/**
 * 户型: bedrooms, living rooms and bathrooms, sent as bedRooms, livingRooms and bathRooms.
 */
class ApartmentElement {
    companion object {
        fun newInstance(): Element<TripleValue<Int, Int, Int>> {
            val counts = (0..9).toList()
            return TreblePickerElement.createInstance<Int, Int, Int>("apartment", (1..9).toList())
                .setCenterData(counts)
                .setRightData(counts)
                .setLeftOptionToString { "${it}室" }
                .setCenterOptionToString { "${it}厅" }
                .setRightOptionToString { "${it}卫" }
                .setDisplayValue { "${it.l}室${it.c}厅${it.r}卫" }
                .setValueToServer { e ->
                    HashMap<String, Any?>().apply {
                        // With no choice made the map stays empty, so none of the three keys is
                        // sent.
                        e.value?.let {
                            put("bedRooms", it.l)
                            put("livingRooms", it.c)
                            put("bathRooms", it.r)
                        }
                    }
                }
                .addRule(Rule.required("请选择户型"))
                .setTitle("户型")
        }
    }
}
