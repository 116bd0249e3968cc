package com.brarato.ui.fragment.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.core.os.bundleOf
import com.brarato.base.ui.BaseFragment
import com.brarato.form.model.helpers.Convert
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.service.api.SearchService
import com.brarato.service.entity.SearchResult
import com.brarato.ui.adapter.SearchAdapter

/**
 * The houses of one kind (合租, 整租 or 独栋) whose address holds the search text.
 */
class HouseSearchFragment : BaseFragment() {

    companion object {
        fun newInstance(type: HouseBizTypeEnum) = HouseSearchFragment().apply { arguments = bundleOf("bizType" to type) }
    }

    private val bizType get() = arguments?.getSerializable("bizType") as HouseBizTypeEnum

    private val adapter by lazy { SearchAdapter(context, Convert<SearchResult, String> { it.address }) }

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ListView(context).also { it.adapter = adapter }

    fun getSearchList(text: String) {
        if (text.isBlank()) {
            adapter.replaceData(null, text)
            return
        }
        Net.rxRetrofit.create(SearchService::class.java).houses(bizType.bizType, text).enqueue(this, false) {
            adapter.replaceData(it.data, text)
        }
    }
}
