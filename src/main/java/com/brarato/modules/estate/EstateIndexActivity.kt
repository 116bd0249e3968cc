/*
 * Shows a letter-indexed list of estates to pick from. The "type" extra chooses the data source,
 * whether an "all estates" row is added, the tip and search menu, and what a tap does. getData
 * loads the estates into data. setData groups them by first letter into header and item sections
 * for the adapter and sets the index bar's letters. Two-way sync follows: scrolling highlights the
 * letter of the first visible row, and tapping a letter smooth-scrolls to its header.
 */
package com.brarato.modules.estate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.getDp
import com.brarato.cache.GuideCache
import com.brarato.ext.fillArgs
import com.brarato.ext.firstLetter
import com.brarato.ext.getInt
import com.brarato.ext.push
import com.brarato.ext.setVisible
import com.brarato.modules.meter.ui.activity.MeterCheckListActivity
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.utils.GuideHelper
import com.brarato.utils.TopScroller
import kotlinx.android.synthetic.main.activity_estate_index.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 小区选择界面
 * type 0: 全部小区
 * type 1: 生成账单
 * type 2: 抄表能看见的小区
 */
class EstateIndexActivity : BaseActivity() {

    private val adapter = EstateAdapter()
    /**
     * Defaults to 2 and is read in onCreate before getData runs, so every later branch sees the
     * intent's value.
     */
    private var type = 2
    /**
     * Holds the last loaded list for the search screen. It stays empty until a non-null result
     * arrives.
     */
    private val data = mutableListOf<Estate>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showGuide()

        setToolbar("选择小区")
        type = intent.getInt("type", 2)
        val isMeter = type == 2

        tipTxt.setVisible(isMeter)

        adapter.setOnItemClick(::onItemClick)
        recyclerView.adapter = adapter
        // The group id is the letter's char code, so rows sharing a first letter share an id; for
        // example, 'A' gives 65.
        recyclerView.addItemDecoration(EstateDecoration(this, isMeter, object : EstateDecorationCallback {
            override fun getGroupFirstLine(pos: Int): String? {
                return getGroupChar(pos)?.toString()
            }

            override fun getGroupId(pos: Int): Int? {
                return getGroupChar(pos)?.toInt()
            }
        }))

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                if (layoutManager != null) {
                    val isMeter = isMeter
                    val pos = layoutManager.findFirstVisibleItemPosition()
                    val char = getGroupChar(pos)
                    if (char != null) {
                        val s = char.toString()
                        // 非抄表时首项是“全部小区”,选中第一个字母
                        var index = 0
                        // Index stays 0 only in non-meter mode when row 0 reports "Q", which is
                        // treated as the prepended all-estates row. A letter missing from the bar
                        // yields -1 from indexOfFirst.
                        if (isMeter || pos != 0 || s != "Q") {
                            index = indexBar.letters.indexOfFirst {
                                it == s
                            }
                        }
                        indexBar.setSelected(index)
                    }
                }
            }
        })
        //点击字母滑动recyclerview到指定位置
        val scroller = TopScroller(context)
        indexBar.onIndexChange { pos, char ->
            val index = adapter.data.indexOfFirst {
                it.isHeader && it.header == char
            }
            if (index != -1) {
                scroller.targetPosition = index
                recyclerView.layoutManager?.startSmoothScroll(scroller)
            }
        }
        getData()
    }

    private fun showGuide() {
        if (GuideCache.isEstateFirst) {
            // The guide is shown once, and the flag is cleared right after.
            GuideHelper().showSingle(this, R.drawable.guide_estate, paddingTop = 44.getDp())
            GuideCache.setEstateFirst(false)
        }
    }

    private fun getGroupChar(pos: Int): Char? {
        //header 项取其后第一个小区的首字母
        if (pos < 0 || pos >= adapter.data.size) return null
        // Header rows carry a null t, so the following row supplies the letter. setData always
        // places at least one estate after each header.
        val p = if (adapter.data[pos].t == null) pos + 1 else pos
        return adapter.data[p].t.name.firstLetter()
    }

    private fun getData() = loading {
        // Any type other than 0–2 gives null, which leaves the current list and adapter untouched.
        val estates = when (type) {
            0 -> allEstate()
            1 -> Net.jsonRetrofit.create(EstateApi::class.java).getBillEstates().data
            2 -> Net.jsonRetrofit.create(EstateApi::class.java).getMeterEstates().data
            else -> null
        }
        if (estates != null) {
            data.clear()
            data.addAll(estates)
            setData(data)
        }
    }

    /**
     * Flattens a three-level tree: top entries, then areaList, then areaList. Levels with a null
     * list are skipped, and a null name falls back to ename.
     */
    private suspend fun allEstate(): List<Estate> = withContext(Dispatchers.IO) {

        val list = arrayListOf<Estate>()

        val api = Net.jsonRetrofit.create(EstateApi::class.java)
        val us = api.getAllEstates()

        for (u in us) {
            val master = u.areaList ?: continue
            for (m in master) {
                val slave = m.areaList ?: continue
                for (s in slave) {
                    list.add(Estate(s.id, s.name ?: s.ename, s.ename, null, null, null, null, 0))
                }
            }
        }
        return@withContext list
    }

    fun setData(list: List<Estate>) {
        val sections = mutableListOf<IndexSection>()
        // Grouping is by ename's first letter. For example, enames "Bay", "Alder", "Cove" give
        // keys [A, B, C] and sections [header A, Alder, header B, Bay, header C, Cove].
        val group = list.groupBy { it.ename.firstLetter().toString() }
        val keys = group.keys.toList().sorted()
        indexBar.setLetters(keys.toTypedArray())
        keys.forEach {
            sections.add(IndexSection(true, it))
            group[it]?.sortedBy { it.ename }?.forEach {
                sections.add(IndexSection(it))
            }
        }
        //非抄表时加上全部小区
        if (type != 2) {
            // It is inserted after the bar's letters are set, so the bar has no letter of its own
            // for this row.
            sections.add(0, IndexSection(Estate(0, "全部小区", null, "", null, null, null, 0)))
        }
        adapter.setNewData(sections)
    }

    private fun onItemClick(estate: Estate) {
        val intent = Intent()
        // Types 0 and 1 both return the estate as the result. Type 2 opens meter reading and keeps
        // this screen open.
        when (type) {
            0 -> {
                intent.putExtra("estate", estate)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            1 -> {
                intent.putExtra("estate", estate)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            2 -> {
                intent.putExtra("id", estate.id)
                intent.putExtra("name", estate.name)
                intent.putExtra("estateStatus", estate.estateStatus)
                intent.setClass(this, MeterCheckListActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun buildView(): Int = R.layout.activity_estate_index

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only type 2 gets the search menu, so onOptionsItemSelected is reached only in that mode.
        return if (type == 2) {
            menuInflater.inflate(R.menu.menu_search, menu)
            true
        } else super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item opens search with the full loaded list.
        push(Intent(this, EstateSearchActivity::class.java).fillArgs(arrayOf<Pair<String, Any?>>("data" to data)), null)
        return true
    }
}
