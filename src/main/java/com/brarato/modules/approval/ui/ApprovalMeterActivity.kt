package com.brarato.modules.approval.ui

import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity

/**
 * The meter reading approvals (opened by the reading result screen). Its list is issue 9's
 * approval job; here only the screen the result screen opens.
 */
class ApprovalMeterActivity : BaseActivity() {
    override fun buildView(): Int = R.layout.empty_view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "抄表审批"
    }
}
