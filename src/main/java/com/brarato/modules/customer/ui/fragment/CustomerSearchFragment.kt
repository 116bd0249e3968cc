/*
 * Lists the customers that match a search text in a plain RecyclerView. Blank text clears the
 * list; any other text replaces it with the server's results.
 */
package com.brarato.modules.customer.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.ui.BaseFragment
import com.brarato.modules.customer.ui.adapter.CustomerAdapter
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.service.api.SearchService

/**
 * The customers (客源) whose name or phone holds the search text; a row's phone button dials.
 */
class CustomerSearchFragment : BaseFragment() {

    /**
     * Created with the fragment, not in buildView, so getSearchList always has an adapter to fill.
     */
    private val adapter = CustomerAdapter()

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            RecyclerView(context).also {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = adapter
                // The listener is given the adapter and this fragment to handle clicks on views
                // inside a row.
                adapter.onItemChildClickListener = CustomerSearchCallListener(adapter, this)
            }

    fun getSearchList(text: String) {
        // Blank text, such as spaces only, clears the rows without sending a request.
        if (text.isBlank()) {
            adapter.setNewData(null)
            return
        }
        // Each response replaces the whole list; earlier results are never merged in.
        Net.rxRetrofit.create(SearchService::class.java).customers(text).enqueue(this, false) {
            adapter.setNewData(it.data)
        }
    }
}
