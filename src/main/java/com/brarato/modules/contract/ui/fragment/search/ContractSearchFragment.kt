package com.brarato.modules.contract.ui.fragment.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.core.os.bundleOf
import com.brarato.base.ui.BaseFragment
import com.brarato.enumpackage.ContractBizTypeEnum
import com.brarato.form.model.helpers.Convert
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.service.api.SearchService
import com.brarato.service.entity.SearchResult
import com.brarato.ui.adapter.SearchAdapter

/**
 * The tenant (租客) or owner (业主) contracts whose person, phone or house matches the search text.
 */
class ContractSearchFragment : BaseFragment() {

    companion object {
        fun newInstance(type: ContractBizTypeEnum) = ContractSearchFragment().apply { arguments = bundleOf("contractType" to type) }
    }

    private val contractType get() = arguments?.getSerializable("contractType") as ContractBizTypeEnum

    private val adapter by lazy { SearchAdapter(context, Convert<SearchResult, String> { "${it.name} ${it.address}" }) }

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ListView(context).also { it.adapter = adapter }

    fun getSearchList(text: String) {
        if (text.isBlank()) {
            adapter.replaceData(null, text)
            return
        }
        Net.rxRetrofit.create(SearchService::class.java).contracts(contractType.type, text).enqueue(this, false) {
            adapter.replaceData(it.data, text)
        }
    }
}
