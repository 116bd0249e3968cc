/*
 * Tests EstateAdapter on its own, bound to a bare RecyclerView with no activity. It feeds the
 * adapter alternating letter headers and estates, then creates and binds a holder for each
 * position by hand. The checks cover the view type of each position, the text bound into each
 * row's own view, and that the item-click callback reaches the test only for estate rows.
 */
package com.brarato.modules.estate

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The estate list's branches: letter rows and estate rows, and taps on each.
 */
@RunWith(RobolectricTestRunner::class)
class EstateAdapterTest {

    @Test
    fun lettersAreRowsOfTheirOwnAndOnlyEstatesAreTapped() {
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        val tapped = mutableListOf<String>()
        // Each estate the adapter passes to the click callback is recorded by name.
        val adapter = EstateAdapter().apply { setOnItemClick { tapped += it.name } }
        // The adapter is bound before data is set, so the list is attached when the sections
        // arrive.
        adapter.bindToRecyclerView(list)
        val a = Estate(13, "安居小区", "anjuxiaoqu", "安居", null, null, null, 1)
        val h = Estate(12, "黄龙公寓", "huanglonggongyu", "黄龙", null, null, null, 1)
        // A two-argument IndexSection is a letter header. A one-argument IndexSection wraps an
        // estate.
        adapter.setNewData(listOf(IndexSection(true, "A"), IndexSection(a), IndexSection(true, "H"), IndexSection(h)))

        // Headers use the section adapter's header type, and estates use type 0.
        assertEquals(BaseSectionQuickAdapter.SECTION_HEADER_VIEW, adapter.getItemViewType(0))
        assertEquals(0, adapter.getItemViewType(1))
        val parent = FrameLayout(context)
        // Creating and binding holders directly avoids any layout pass, so all four rows are built
        // whatever the list's size.
        val rows = (0 until adapter.itemCount).map { pos ->
            adapter.createViewHolder(parent, adapter.getItemViewType(pos)).also { adapter.bindViewHolder(it, pos) }
        }
        // Even positions are headers, read from headerTxt. Odd positions are estates, read from
        // nameTxt.
        assertEquals(listOf("A", "安居小区", "H", "黄龙公寓"), rows.mapIndexed { i, holder ->
            holder.getView<TextView>(if (i % 2 == 0) R.id.headerTxt else R.id.nameTxt).text.toString()
        })

        // Tapping the header at position 0 adds nothing, and tapping the estate at position 3 adds
        // its name, so the list holds one entry.
        adapter.onItemClickListener.onItemClick(adapter, rows[0].itemView, 0)
        adapter.onItemClickListener.onItemClick(adapter, rows[3].itemView, 3)
        assertEquals(listOf("黄龙公寓"), tapped)
    }
}
