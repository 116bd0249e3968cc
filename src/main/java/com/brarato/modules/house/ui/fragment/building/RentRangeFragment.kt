/*
 * Middle step of the building-creation flow: onNext validates the rent-range form and merges in
 * the map from the address step. It then collects the checked floors and a nested "building" map,
 * and hands everything to BuildingDetailFragment.
 */
package com.brarato.modules.house.ui.fragment.building

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.ui.form.create.CreateRentRangeForm

class RentRangeFragment : BaseCreateHouseFragment() {

    /**
     * Holds the address-step map, or null when the argument is missing, has a non-String key or
     * has any null value.
     */
    private val value by lazy {
        val value = arguments?.getSerializable("value").let {
            (it as? Map<*, *>)?.takeUnless { it.keys.any { it !is String } || it.values.any { it == null } }
        }
        return@lazy value as? Map<String, Any>
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("出租范围")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateRentRangeForm.create(form)
    }

    override fun onNext() {
        if (extIsNotValid(this.form)) return
        val map = this.form.getValues(false)
        // Argument values overwrite form values that share a key.
        value?.let {
            map.putAll(it)
        }

        val floors = ArrayList<Int>()
        map.filterKeys {
            it.startsWith("floor_")
        }.forEach {
            // Only checked floor boxes count. The floor number follows "floor_", so "floor_12"
            // gives 12.
            if (it.value == true) {
                // A floor key whose suffix is not a whole number makes toInt throw
                // NumberFormatException.
                it.key.substringAfter("floor_").toInt().let {
                    floors.add(it)
                }
            }
        }

        val buildingMap = HashMap<String, Any>()
        map["totalFloor"]?.let { buildingMap.put("totalFloor", it) }
        map["houseNum"]?.let { buildingMap.put("houseNum", it) }

        // The copy gets floors as an array and the building map, which holds totalFloor, houseNum
        // and flatname, each only when present. Here flatname comes from the address-step values
        // merged in above.
        map.toMutableMap().let {
            it["floors"] = floors.toTypedArray()
            map["flatname"]?.let { buildingMap["flatname"] = it }

            it["building"] = buildingMap
            start(BuildingDetailFragment.newInstance(it))
        }
    }

    companion object {
        fun newInstance(value: Map<String, Any>) = RentRangeFragment().apply {
            arguments = bundleOf("value" to value)
        }
    }
}
