package com.brarato.modules.contract_tenant.element

import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.net.Net
import java.util.Date

/**
 * Asks the server for the length of a contract (commons/diff-date) and shows it on the range.
 */
suspend fun updateDuration(start: Date, end: Date, element: ContractRangeElement) {
    val answer = Net.jsonRetrofit.create(ContractApi::class.java)
        .diffDate(start.format("yyyy-MM-dd"), end.format("yyyy-MM-dd"))
    element.durationText = answer.getString("data") ?: ""
    element.reload()
}
