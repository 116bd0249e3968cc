/*
 * Shows search results in a plain ListView backed by a SearchAdapter, which labels each result
 * through the subclass's label. getSearchList clears the list for blank text. Otherwise it calls
 * the subclass's search and replaces the adapter's data with the response's data and the text that
 * was searched.
 */
package com.brarato.ui.fragment.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.brarato.base.ui.BaseFragment
import com.brarato.form.model.helpers.Convert
import com.brarato.net.callback.enqueue
import com.brarato.service.entity.SearchResult
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.adapter.SearchAdapter
import io.reactivex.Observable

/**
 * A search result list: each row's label with the search text marked; an empty text clears it.
 */
abstract class ListSearchFragment : BaseFragment() {

    /**
     * Built on first use instead of at construction, when the fragment has no context yet.
     */
    private val adapter by lazy { SearchAdapter(context, Convert<SearchResult, String> { label(it) }) }

    protected abstract fun label(result: SearchResult): String

    protected abstract fun search(text: String): Observable<CommonResponse<SearchResult>>

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ListView(context).also { it.adapter = adapter }

    fun getSearchList(text: String) {
        // Whitespace-only text counts as blank, so it clears the list without sending a request.
        if (text.isBlank()) {
            adapter.replaceData(null, text)
            return
        }
        search(text).enqueue(this, false) { adapter.replaceData(it.data, text) }
    }
}
