package com.brarato.ui.fragment.search

import androidx.core.os.bundleOf
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.net.Net
import com.brarato.service.api.SearchService
import com.brarato.service.entity.SearchResult

/**
 * The houses of one kind (合租, 整租 or 独栋) whose address holds the search text.
 */
class HouseSearchFragment : ListSearchFragment() {

    companion object {
        fun newInstance(type: HouseBizTypeEnum) = HouseSearchFragment().apply { arguments = bundleOf("bizType" to type) }
    }

    private val bizType get() = arguments?.getSerializable("bizType") as HouseBizTypeEnum

    override fun label(result: SearchResult) = result.address

    override fun search(text: String) = Net.rxRetrofit.create(SearchService::class.java).houses(bizType.bizType, text)
}
