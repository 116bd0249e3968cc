/*
 * Calls ContractChecker.checkAll directly on a bare FragmentActivity, with hand-built contracts
 * and company info. The outcome is read two ways: the success callback appends to passed, while a
 * failed check leaves its dialog as the latest one. The defaults describe a contract that passes,
 * so each test changes one thing.
 */
package com.brarato.modules.contract_tenant

import android.app.Dialog
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brarato.Backend
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.consentGiven
import com.brarato.idleUntil
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.model.ContractChecker
import com.brarato.service.entity.response.CompanyInfoResponse
import com.brarato.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The checks a contract passes before its bills: each failing one stops it with its own dialog. */
@RunWith(RobolectricTestRunner::class)
class ContractCheckerTest {

    @get:Rule
    val backend = Backend()

    private lateinit var activity: FragmentActivity
    /**
     * Shared by every check in a test, so its size counts the passes so far.
     */
    private val passed = arrayListOf<ContractParam>()

    @Before
    fun signedIn() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        UserManager.refreshRequests()
        // Besides preferences, waits until the SETTING_ENT permission has loaded.
        idleUntil { runCatching { UserManager.getPreference() }.isSuccess && UserManager.hasPermission("SETTING_ENT") }
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /** An electronic contract (1) or a paper one (3) for a tenant with an ID card. */
    private fun contract(contractType: Int, name: String = "李雷", idNum: String = "110101199003077715") = ContractParam().apply {
        this.contractType = contractType
        flatmate.idNumType = 1
        flatmate.firstName = name
        flatmate.idNum = idNum
    }

    private fun company(authStatus: Int = 2, seals: Int = 5) = CompanyInfoResponse().apply {
        this.authStatus = authStatus
        bestSignSurplusCount = seals
    }

    /**
     * Builds a fresh checker for each call; the final lambda does nothing.
     */
    private fun check(contract: ContractParam, company: CompanyInfoResponse = company(), companyAuthed: Boolean = true) =
        ContractChecker(activity).checkAll(companyAuthed, company, contract, { passed.add(it) }) {}

    private fun shown(): Dialog = ShadowDialog.getLatestDialog()

    private fun Dialog.title() = findViewById<TextView>(R.id.titleTxt)?.text?.toString()

    @Test
    fun onlineContractNeedsAVerifiedAccountAndSigningCompany() {
        // authStatus 1 stops an electronic contract with the unverified-account message, and
        // companyAuthed false stops it with the signing-company message; neither adds to passed.
        check(contract(1), company(authStatus = 1))
        assertTrue(shown().window!!.decorView.texts().contains("账号未认证，无法签约合同。"))
        check(contract(1), companyAuthed = false)
        assertTrue(shown().window!!.decorView.texts().contains("签约主体未认证，无法签约合同。"))
        // a paper contract asks neither
        check(contract(3), company(authStatus = 1), companyAuthed = false)
        // Only the paper contract passed, even though both flags fail.
        assertEquals(1, passed.size)
    }

    @Test
    fun electronicContractWithoutSealsLeftIsStopped() {
        // Zero remaining bestSignSurplusCount stops an electronic contract before any pass.
        check(contract(1), company(seals = 0))
        assertEquals("电子签章提示", shown().title())
        assertTrue(shown().window!!.decorView.texts().contains("电子签章份数不足，请充值后再签约。"))
        assertEquals(0, passed.size)
    }

    @Test
    fun realNameFailureAsksBeforeSigningGoesOn() {
        // the name matches the ID card: no question
        check(contract(1))
        // The first call passes only after some asynchronous step, hence the wait.
        idleUntil { passed.size == 1 }
        check(contract(1, name = "韩梅梅"))
        idleUntil { shown().isShowing && shown().title() == "实名认证提示" }
        // The mismatched name has not passed yet; it waits on the dialog.
        assertEquals(1, passed.size)
        shown().findViewById<TextView>(R.id.positiveBtn).performClick()
        // Confirming the dialog passes the contract with the mismatched name as the second entry.
        assertEquals("韩梅梅", passed.last().flatmate.firstName)
    }
}
