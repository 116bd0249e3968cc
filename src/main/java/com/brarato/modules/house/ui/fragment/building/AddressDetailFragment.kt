/*
 * First step of the building-creation flow: onViewCreated fills the form with location fields, and
 * onNext validates them, nests the location values in an "estate" map and opens RentRangeFragment
 * with the full map.
 */
package com.brarato.modules.house.ui.fragment.building

import android.os.Bundle
import android.view.View
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.ui.form.create.CreateBuildAddressDetailForm

class AddressDetailFragment : BaseCreateHouseFragment() {

    override fun setTitleBar(titleBar: TitleBar) {
        // The back arrow is hidden on this first step.
        titleBar.setTitle("地址详情")
            .setLeftVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateBuildAddressDetailForm.create(this.form)

    }

    override fun onNext() {
        if (extIsNotValid(this.form)) return
        val map = this.form.getValues(false)
        val estateMap = HashMap<String, Any>()
        map["townId"]?.let { it -> estateMap.put("townId", it) }
        map["districtId"]?.let { it -> estateMap.put("districtId", it) }
        map["address"]?.let { it -> estateMap.put("address", it) }
        map["cityId"]?.let { it -> estateMap.put("cityId", it) }
        // Any field that is absent or null is left out of estate, and flatname is stored there
        // under "name".
        map["flatname"]?.let { it -> estateMap.put("name", it) }
        map["estate"] = estateMap
        start(RentRangeFragment.newInstance(map))
    }

    companion object {
        fun newInstance() = AddressDetailFragment()
    }
}
