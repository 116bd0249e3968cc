/*
 * Hosts the building-creation flow, starting at the address-detail fragment unless a fragment
 * tagged with that class name already exists, so a recreated activity does not add a second copy.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import com.brarato.modules.house.ui.fragment.building.AddressDetailFragment
import com.brarato.ui.base.BaseFragmentActivity

/**
 *  描述：创建楼栋
 */
class CreateBuildingActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentByTag(AddressDetailFragment::class.java.name) == null) {
            start(AddressDetailFragment.newInstance())
        }

    }
}
