/*
 * Builds MatesActivity from an intent carrying one occupant and contract type 3, and checks that
 * the list shows that occupant. It then saves and decodes the result intent.
 */
package com.brarato.modules.contract_tenant

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.texts
import com.brarato.modules.contract_tenant.activity.MatesActivity
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.FmSign
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The occupants screen lists the contract's occupants and hands them back with the check-in
 * type.
 */
@RunWith(RobolectricTestRunner::class)
class MatesTest {

    /**
     * A TenantContractTest instance used only as a helper: its backend, signedIn and rows() are
     * reused here.
     */
    private val driver = TenantContractTest()

    /**
     * Exposing the driver's Backend as this class's rule makes JUnit apply it around each test.
     */
    @get:org.junit.Rule
    val backend = driver.backend

    @Test
    fun listsTheOccupantsAndReturnsThem() {
        // Called by hand, since JUnit runs @Before only on methods of the test class being run.
        driver.signedIn()
        val mate = FlatMateInfo().apply {
            checkInType = 0
            fmSignList = arrayListOf(FmSign().apply { firstName = "李雷"; mobilePhone = "13900000022" })
        }
        val intent = Intent(driver.app, MatesActivity::class.java).putExtra("mate", mate).putExtra("contractType", 3)
        val screen = Robolectric.buildActivity(MatesActivity::class.java, intent).setup().get()
        // with(driver) brings the member extension rows() into scope.
        val texts = with(driver) { screen.rows(R.id.recyclerView).texts() }
        assertEquals(listOf("李雷", "13900000022"), texts)

        screen.findViewById<TextView>(R.id.saveBtn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val back = shadowOf(screen).resultIntent
        // The -1 default tells a missing extra apart from the expected 0.
        assertEquals(0, back.getIntExtra("checkInType", -1))
        // The occupants come back as a JSON array string under the FmSign key.
        val list = Gson().fromJson(back.getStringExtra("FmSign"), Array<FmSign>::class.java)
        assertEquals("李雷", list.single().firstName)
    }
}
