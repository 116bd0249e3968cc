/*
 * Opens the estate search screen with three estates passed in its intent, then checks the results
 * of two queries. After each query set on the SearchView, the main looper's clock is advanced 400
 * ms so work due within that time runs before the adapter is read. A query that matches one name
 * leaves one row, and an empty query leaves none rather than all three.
 */
package com.brarato.modules.estate

import android.content.Intent
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/**
 * The estate search narrows the picker's estates by name.
 */
@RunWith(RobolectricTestRunner::class)
class EstateSearchTest {

    @Test
    fun searchNarrowsByName() {
        // Only the names matter to the search here; the other fields just fill out each Estate.
        val estates = arrayListOf(
            Estate(11, "翠苑一区", "cuiyuanyiqu", "翠苑", null, null, null, 1),
            Estate(12, "黄龙公寓", "huanglonggongyu", "黄龙", null, null, null, 1),
            Estate(14, "滨江花园", "binjianghuayuan", "滨江", null, null, null, 0)
        )
        // ArrayList is Serializable, so the list travels in the intent as one extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), EstateSearchActivity::class.java).putExtra("data", estates)
        val activity = Robolectric.buildActivity(EstateSearchActivity::class.java, intent).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as EstateAdapter

        // false sets the text without submitting, as typing would.
        activity.findViewById<SearchView>(R.id.searchView).setQuery("黄龙", false)
        // Runs every main-looper task that falls due within the next 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(listOf("黄龙公寓"), adapter.data.map { it.t.name })

        activity.findViewById<SearchView>(R.id.searchView).setQuery("", false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Clearing the query empties the results rather than restoring the full list.
        assertEquals(0, adapter.data.size)
    }
}
