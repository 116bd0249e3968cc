/*
 * Callbacks driven by the detail presenter: a loaded lead, a fallback to the local copy, the
 * follow-ups and a finished source change.
 */
package com.brarato.modules.customer.service.presenter.view

import com.brarato.modules.customer.service.bean.FollowUpInfoResponse
import com.brarato.modules.customer.service.bean.HouseDevelopInfo

interface HouseDevelopDetailView {
    fun showHouseDevelopInfo(info: HouseDevelopInfo)
    fun showLocalHouseDevelopInfo()
    fun showFollows(follows: MutableList<FollowUpInfoResponse>)
    fun giveUpSucceed()
}
