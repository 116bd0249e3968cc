package com.brarato.modules.meter.ui.activity

import android.content.Context
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.push

/**
 * The reading records of one meter (costHouseId), opened from the single reading screen's menu.
 * Its list is issue 9's D5 job; here only what the menu calls.
 */
class MeterCheckHistoryActivity : BaseActivity() {
    override fun buildView(): Int = R.layout.empty_view

    companion object {
        fun actionStart(context: Context, costHouseId: Int) {
            context.push<MeterCheckHistoryActivity>("costHouseId" to costHouseId)
        }
    }
}
