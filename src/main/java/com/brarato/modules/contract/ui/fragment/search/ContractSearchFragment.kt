/*
 * Supplies ListSearchFragment with a query and a label. The search sends the contract type's code
 * and the text to SearchService.contracts, and each result reads as its name followed by its
 * address.
 */
package com.brarato.modules.contract.ui.fragment.search

import androidx.core.os.bundleOf
import com.brarato.enumpackage.ContractBizTypeEnum
import com.brarato.net.Net
import com.brarato.service.api.SearchService
import com.brarato.service.entity.SearchResult
import com.brarato.ui.fragment.search.ListSearchFragment

/**
 * The tenant (租客) or owner (业主) contracts whose person, phone or house matches the search text.
 */
class ContractSearchFragment : ListSearchFragment() {

    companion object {
        fun newInstance(type: ContractBizTypeEnum) = ContractSearchFragment().apply { arguments = bundleOf("contractType" to type) }
    }

    /**
     * Re-read on every access. An instance not built through newInstance has no type, and the cast
     * throws.
     */
    private val contractType get() = arguments?.getSerializable("contractType") as ContractBizTypeEnum

    override fun label(result: SearchResult) = "${result.name} ${result.address}"

    override fun search(text: String) = Net.rxRetrofit.create(SearchService::class.java).contracts(contractType.type, text)
}
