package com.brarato.modules.contract_tenant.bean

/**
 * 合同预览: the filled template as HTML.
 */
data class HtmlResponse(
    val html: String? = null
)
