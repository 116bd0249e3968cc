/*
 * Opens SignInfoActivity with a ContractInfo extra and checks that the rows name the signer and
 * show the date and type. It then saves and reads the same ContractInfo back from the result.
 */
package com.brarato.modules.contract_tenant

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.brarato.R
import com.brarato.texts
import com.brarato.common.UserManager
import com.brarato.idleUntil
import com.brarato.modules.contract_tenant.activity.SignInfoActivity
import com.brarato.modules.contract_tenant.bean.ContractInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The form's "签约信息" screen shows the contract's signer, date and type and hands them back;
 * a renewal keeps its type.
 */
@RunWith(RobolectricTestRunner::class)
class SignInfoTest {

    private val driver = TenantContractTest()

    @get:org.junit.Rule
    val backend = driver.backend

    @Test
    fun showsTheSignerAndReturnsTheInfo() {
        driver.signedIn()
        // Waits for the employee list before opening, since the row shows user 101 by name.
        idleUntil { UserManager.getEmployees().isNotEmpty() }
        // sginUserId 101 is expected to show as 王明, and this tagId with parentId 3001 as the type
        // 续租.
        val info = ContractInfo().apply { sginUserId = 101; actSginTime = "2026-12-10"; tagId = 5; parentId = 3001 }
        val intent = Intent(driver.app, SignInfoActivity::class.java).putExtra("ContractInfo", info)
        val screen = Robolectric.buildActivity(SignInfoActivity::class.java, intent).setup().get()
        val texts = with(driver) { screen.rows(R.id.recyclerView).texts() }
        assertTrue(texts.toString(), texts.containsAll(listOf("签约人", "王明", "签约时间", "2026-12-10", "合同类型", "续租")))

        screen.findViewById<TextView>(R.id.saveBtn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result carries the ContractInfo as a Serializable extra under the key it came in
        // with.
        val back = shadowOf(screen).resultIntent.getSerializableExtra("ContractInfo") as ContractInfo
        assertEquals(101, back.sginUserId)
        assertEquals("2026-12-10", back.actSginTime)
        // The tagId comes back unchanged, which is how a renewal keeps its type.
        assertEquals(5, back.tagId)
    }
}
