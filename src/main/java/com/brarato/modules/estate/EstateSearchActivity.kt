/*
 * Searches the estate list passed in through the launching intent and opens the meter check list
 * for the chosen estate. Text typed in the search view is debounced, stripped of spaces and
 * matched against each estate's names. Matches are wrapped as sections and shown in the adapter,
 * whose click handler passes the estate on to the next screen.
 */
package com.brarato.modules.estate

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.onClick
import com.brarato.modules.meter.ui.activity.MeterCheckListActivity
import com.brarato.utils.RxSearch
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_estate_search.*
import java.util.concurrent.TimeUnit

/**
 * 搜索小区
 */
class EstateSearchActivity : BaseActivity() {

  /**
   * Null when the "data" extra is missing, is not a list, or holds any element that is not an
   * Estate. An empty list passes the check.
   */
  private val data by lazy {
    val data = intent.getSerializableExtra("data")
    if (data is List<*>) {
      if (data.all { it is Estate }) {
        data as? List<Estate>
      } else null
    } else null
  }

  private lateinit var adapter: EstateAdapter

  override fun buildView(): Int = R.layout.activity_estate_search

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must run before the search setup, because searchList writes to the lateinit adapter built
    // here.
    initRecyclerView()
    initSearchView()
    cancelTxt.onClick { finish() }
  }

  private fun initRecyclerView() {
    val manager = LinearLayoutManager(recyclerView.context)
    manager.orientation = RecyclerView.VERTICAL
    recyclerView.layoutManager = manager
    adapter = EstateAdapter().apply {
      setOnItemClick {
        val intent = Intent()
        intent.putExtra("id", it.id)
        intent.putExtra("name", it.name)
        intent.putExtra("estateStatus", it.estateStatus)
        intent.setClass(this@EstateSearchActivity, MeterCheckListActivity::class.java)
        startActivity(intent)
        finish()
      }
    }
    adapter.bindToRecyclerView(recyclerView)
  }


  private fun initSearchView() {
    // Private SearchView fields are reached by reflection. If they are missing or of another type,
    // the exception is caught, only the styling is skipped, and setup continues below.
    try {
      val cls = searchView.javaClass
      val mSearchPlateField = cls.getDeclaredField("mSearchPlate")
      val mSearchSrcTextViewField = cls.getDeclaredField("mSearchSrcTextView")
      mSearchPlateField.isAccessible = true
      mSearchSrcTextViewField.isAccessible = true

      val mSearchPlate = mSearchPlateField.get(searchView) as View //父视图
      //修改父视图样式
      mSearchPlate.setBackgroundResource(R.drawable.bg_activitycolor_fillet)

      val mSearchSrcTextView = mSearchSrcTextViewField.get(searchView) as SearchView.SearchAutoComplete //搜索框
      //设置光标颜色
      mSearchSrcTextView.setCursorThemeColor()

    } catch (e: Exception) {
      e.printStackTrace()
    }
    searchView.setIconifiedByDefault(true) // 设置是否视图应始终展开
    searchView.onActionViewExpanded() // 当展开无输入内容的时候，没有关闭按钮
    searchView.queryHint = "搜索小区" // 设置默认提示文本
    setOnQueryText()
  }


  private fun setOnQueryText() {
    // Emits only after typing pauses for 300 ms, on the main thread, so just the last query of a
    // burst filters the list.
    RxSearch.fromSearchView(searchView)
        .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        .switchMap {
          Observable.just(it)
        }
        .subscribe({
          searchList(it)
        }, {

        })
  }


  private fun searchList(newText: String) {
    // Removes all spaces, so "A 区" is searched as "A区".
    var replace = newText.replace(" ", "")
    if (replace.isEmpty()) {
      // A blank query would match every estate, because contains("") is always true. This phrase
      // keeps the list empty unless a name contains it.
      replace = "不需要筛选出数据，不匹配"
    }
    // A null ename or shortName counts as no match.
    val filter = data?.filter {
      it.ename?.contains(replace) == true ||
          it.name.contains(replace) == true ||
          it.shortName?.contains(replace) == true
    }

    adapter.setNewData(filter?.map { IndexSection(it) })
  }

}
