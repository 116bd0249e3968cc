/*
 * Signs in, drives a new paper contract to its bill preview through the TenantContractTest helper,
 * and taps create. The answer must be the ServiceLimit dialog, with the preview left open and
 * nothing stored.
 */
package com.brarato.modules.contract_tenant

import android.view.View
import android.widget.TextView
import com.brarato.R
import com.brarato.idleUntil
import com.brarato.modules.contract_tenant.view.ServiceLimit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * A company that has bought no contracts is answered over quota, and ServiceLimit offers the
 * purchase page.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceLimitTest {

    private val driver = TenantContractTest()

    @get:org.junit.Rule
    val backend = driver.backend

    @Test
    fun overQuotaShowsTheServiceLimit() {
        driver.signedIn()
        // previewNewPaperContract also asserts the 28,700.00 total along the way.
        val preview = driver.previewNewPaperContract()
        preview.findViewById<View>(R.id.btn_create).performClick()
        // Waits until the newest dialog is a ServiceLimit, not just any dialog.
        idleUntil { ShadowDialog.getLatestDialog() is ServiceLimit }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("合同超限提示", dialog.findViewById<TextView>(R.id.titleTxt).text.toString())
        assertEquals("去购买", dialog.findViewById<TextView>(R.id.positiveBtn).text.toString())
        assertTrue(!preview.isFinishing)
        // 3001 is the id TenantContractTest reads its created contract under.
        assertEquals(null, backend.server.tenantContract(3001))
    }
}
