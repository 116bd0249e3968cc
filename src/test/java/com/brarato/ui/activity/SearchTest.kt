/*
 * Opens the native search page the way Dart would and checks both search types against the fake
 * backend. The intent from dartPush must resolve to SearchActivity. The page starts on the 租客
 * type, where a query by tenant name lists one contract line. Choosing the second entry of the
 * type popup then switches to 整租, where a query by address lists one house. results reads
 * whichever fragment is visible, so it follows the type switch.
 */
package com.brarato.ui.activity

import com.brarato.dartPush
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.consentGiven
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Dart side opens the global search; a tenant's name finds their contracts, and after
 * switching the type to 整租 an address finds the houses.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() {
        consentGiven()
        backend.signIn("13800000003", "Ln@123456")
    }

    /**
     * single throws unless exactly one fragment is visible. Rows come from getView with no
     * recycled view, so the ListView never needs a layout pass.
     */
    private fun SearchActivity.results(): List<String> {
        val list = supportFragmentManager.fragments.single { it.isVisible }.view as ListView
        return (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as TextView).text.toString() }
    }

    @Test
    fun findsContractsByTenantAndHousesByAddress() {
        val started = dartPush("search", hashMapOf<String, Any>())
        assertEquals(SearchActivity::class.java.name, app.packageManager.resolveActivity(started, 0)?.activityInfo?.name)
        val page = Robolectric.buildActivity(SearchActivity::class.java, started).setup().get()
        assertEquals("租客", page.findViewById<TextView>(R.id.tv_type).text)

        val searchView = page.findViewById<SearchView>(R.id.searchView)
        // Passing false sends no submit event; the test still expects results, so the page must
        // search as the text changes.
        searchView.setQuery("张三", false)
        idleUntil { page.results().isNotEmpty() }
        assertEquals(listOf("张三 文三路 88 号 翠苑一区 1 幢 101 A 室"), page.results())

        page.findViewById<View>(R.id.ll_type).performClick()
        // The popup's list has no children until it is measured and laid out by hand. Child 1 is
        // the second entry, which the assertion below expects to be 整租.
        val types = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 400, 2000)
        }
        types.getChildAt(1).performClick()
        // Idling the main looper runs the work posted by the click before the type label is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("整租", page.findViewById<TextView>(R.id.tv_type).text)

        searchView.setQuery("黄龙", false)
        idleUntil { page.results().isNotEmpty() }
        assertEquals(listOf("天目山路 12 号 黄龙公寓 3 幢 502"), page.results())
    }
}
