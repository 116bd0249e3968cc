/*
 * Hosts a HouseSearchFragment and feeds it the text typed in the search view. Queries are
 * debounced for 300 ms on the main thread and bound to the lifecycle before they reach
 * getSearchList.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.setVisible
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.ui.fragment.search.HouseSearchFragment
import com.brarato.utils.RxSearch
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Searches the houses of one kind ("searchType": a house bizType, see HouseBizTypeEnum) by address,
 * for signing from a landlord lead ("searchFrom" 2).
 */
class SearchHouseActivity : BaseActivity() {

    /**
     * Reuses the fragment that the manager restored after recreation, or else creates one for the
     * searchType kind. A missing extra gives 1, and an unknown value also maps to HOUSE through
     * HouseBizTypeEnum.of.
     */
    private val fragment by lazy { supportFragmentManager.findFragmentById(R.id.frameLayout) as? HouseSearchFragment ?: HouseSearchFragment.newInstance(HouseBizTypeEnum.of(intent.getIntExtra("searchType", 1))) }

    override fun buildView(): Int = R.layout.activity_search_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<android.view.View>(R.id.ll_type).setVisible(false)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onBackPressed() }
        // The fragment is added only when none is attached, so recreation does not stack a second
        // one.
        if (supportFragmentManager.findFragmentById(R.id.frameLayout) == null) supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragment).commitAllowingStateLoss()
        val searchView = findViewById<SearchView>(R.id.searchView)
        searchView.onActionViewExpanded()
        searchView.queryHint = "搜索"
        // Example: typing "a" and then "ab" within 300 ms sends only "ab", once the typing pauses.
        RxSearch.fromSearchView(searchView)
                .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { fragment.getSearchList(it) }
    }
}
