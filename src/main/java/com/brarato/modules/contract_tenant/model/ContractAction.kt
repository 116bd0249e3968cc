package com.brarato.modules.contract_tenant.model

import android.app.Activity
import android.content.Intent

/**
 * Opens the tenant contract editor for an action on an existing contract.
 */
object ContractAction {

    private const val EDITOR = "com.brarato.modules.contract_tenant.activity.TenantContractActivity"

    /** Signs a booking: the editor's action 3 on the booking contract. */
    fun reserve(activity: Activity, bizType: Int, houseId: Int, roomId: Int, contractId: Int) {
        activity.startActivity(
            Intent().setClassName(activity, EDITOR)
                .putExtra("action", 3)
                .putExtra("bizType", bizType)
                .putExtra("houseId", houseId)
                .putExtra("roomId", roomId)
                .putExtra("contractId", contractId)
        )
    }
}
