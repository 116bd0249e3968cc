/*
 * Checks the About screen in Robolectric: the custom-scheme route must resolve to
 * MineAboutActivity through the package manager, the launched page must list a version row, and
 * clicking three rows must each start a specific intent. The row helper lays out the RecyclerView
 * by hand so its children exist, then picks the first child whose texts contain the label. The
 * local open function clicks that row and pops the next started activity from the shadow, so each
 * call consumes one started intent, in click order.
 */
package com.brarato.modules.usercenter

import com.brarato.texts
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.modules.usercenter.ui.MineAboutActivity
import com.brarato.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The About page, opened by its native route, shows the version and its rows open the legal pages and the store.
 */
@RunWith(RobolectricTestRunner::class)
class MineAboutTest {

    /**
     * The RecyclerView has no children until it is measured and laid out, so this is done here
     * with a 1080 by 4000 size. first throws NoSuchElementException when no child matches.
     */
    private fun Activity.row(text: String): View = findViewById<RecyclerView>(R.id.recyclerView).run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }.first { it.texts().contains(text) }
    }

    @Test
    fun theAboutPageShowsTheVersionAndOpensItsLinks() {
        val app = RuntimeEnvironment.getApplication()
        val route = Intent(Intent.ACTION_VIEW, Uri.parse("yxr2b://native/mine_about"))
        assertEquals(MineAboutActivity::class.java.name, app.packageManager.resolveActivity(route, 0)?.activityInfo?.name)
        val page = Robolectric.buildActivity(MineAboutActivity::class.java, route).setup().get()
        // The returned row is unused; the call is itself the check, since row throws when the
        // label is absent.
        page.row("版本 v 8.4.1 (Build 8989)")

        fun open(title: String): Intent {
            page.row(title).performClick()
            return shadowOf(page).nextStartedActivity
        }
        open("服务条款").let {
            assertEquals(WebActivity::class.java.name, it.component?.className)
            assertEquals("https://static.app.example/app/about-service.html?appName=Brarato&title=Brarato", it.dataString)
        }
        open("隐私策略").let {
            assertEquals(WebActivity::class.java.name, it.component?.className)
            // Only the prefix is compared, because the test does not fix the value of the trailing
            // t parameter.
            assertTrue(it.dataString!!.startsWith("https://docs.app.example/protocol/about-privacy.html?appName=Brarato&t="))
        }
        open("去评分").let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("market://details?id=com.example.app", it.dataString)
        }
    }
}
