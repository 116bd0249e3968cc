/*
 * Exercises two list helpers and pull-to-refresh. In the adapter builder, bind and addType
 * register a row layout per item class, and each item's view type comes from its nearest
 * registered class, so Image uses Media's row. BaseLoadAdapter gets a load function that returns
 * two items per page up to page 2. refresh restarts from page 1 with new params, and loadMore
 * appends the next page. The last part lays out a RecyclerView, attaches pull and drags down 400
 * pixels, which must trigger one refresh callback.
 */
package com.dordaza.adapter

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.utils.BaseLoadAdapter
import com.brarato.utils.ViewHelper
import com.brarato.utils.pull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The list pieces' branches: XAdapter's row per item class (a subclass takes its superclass's
 * row), BaseLoadAdapter's pages, and pull-to-refresh.
 */
@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {

    private val context get() = RuntimeEnvironment.getApplication()

    open class Media(val name: String)
    class Image(name: String) : Media(name)

    @Test
    fun eachItemTakesTheRowOfItsNearestClass() {
        val adapter = adapter {
            bind<Media>(R.layout.search_list_item) { (itemView as TextView).text = it.name }
            addType<Any>(R.layout.item_estate) { holder, _ -> (holder.itemView as TextView).text = "+" }
            add(Any())
            // addAll at index 0 puts both media items before the Any item, giving the order a.jpg,
            // b.mp4, then the Any row.
            addAll(listOf(Image("a.jpg"), Media("b.mp4")), 0)
        }
        // Image shares type 0 with Media, and the Any item gets type 1, its own registration.
        assertEquals(listOf(0, 0, 1), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        val texts = (0 until adapter.itemCount).map { pos ->
            val holder = adapter.createViewHolder(FrameLayout(context), adapter.getItemViewType(pos))
            adapter.bindViewHolder(holder, pos)
            (holder.itemView as TextView).text.toString()
        }
        assertEquals(listOf("a.jpg", "b.mp4", "+"), texts)

        // update replaces position 1 (b.mp4) with c.jpg, and removing 0 then drops a.jpg.
        adapter.update(1, Image("c.jpg"))
        adapter.remove(0)
        // Index 5 is past the end; the count of 2 below shows this call removes nothing and does
        // not throw.
        adapter.remove(5)
        assertEquals(listOf("c.jpg"), adapter.data.filterIsInstance<Media>().map { it.name })
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun pagesAndPullToRefresh() = runBlocking {
        val pages = object : BaseLoadAdapter<String>() {
            override suspend fun load(params: Map<String, Any>, page: Int) =
                if (page > 2) emptyList() else listOf("${params["q"]}$page-1", "${params["q"]}$page-2")

            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = ViewHelper(TextView(parent.context))
            override fun onBindViewHolder(holder: ViewHelper, position: Int) {}
        }
        pages.refresh(mapOf("q" to "x"))
        pages.loadMore()
        pages.loadMore()
        assertEquals(listOf("x1-1", "x1-2", "x2-1", "x2-2"), pages.data)
        // New params drop the old pages and start again from page 1.
        pages.refresh(mapOf("q" to "y"))
        assertEquals(listOf("y1-1", "y1-2"), pages.data)

        var refreshed = 0
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        list.adapter = pages
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val refresh = list.pull { refreshed++ }
        // Every event uses down time 0 and x fixed at 100; only y moves, from 100 down to 500.
        fun drag(y: Float, action: Int) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100f, y, 0).also { list.dispatchTouchEvent(it) }
        drag(100f, MotionEvent.ACTION_DOWN)
        drag(300f, MotionEvent.ACTION_MOVE)
        drag(500f, MotionEvent.ACTION_UP)
        assertEquals(1, refreshed)
        refresh.finished(true)
    }
}
