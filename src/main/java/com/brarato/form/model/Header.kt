package com.brarato.form.model

import com.brarato.form.model.helpers.HeaderConfig
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A row without a value (a tip or a heading) drawn from its own layout; config fills the views.
 * It sends nothing to the server.
 */
class Header private constructor(val name: String?, val id: Int, layoutId: Int) : Element<Any>("", layoutId) {

    private var config: HeaderConfig? = null

    fun setConfig(config: HeaderConfig): Header {
        this.config = config
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        config?.operate(helper, this)
    }

    companion object {
        @JvmStatic
        fun createInstance(name: String?, id: Int, layoutId: Int) = Header(name, id, layoutId)
    }
}
