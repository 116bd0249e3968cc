package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity

/**
 * The screen the bill detail's "编辑" opens (extras paymentId, contractId, paymentType). The
 * backend interface has no bill edit call yet, so it shows only its title and closes without a
 * result.
 */
class BillEditActivity : BaseActivity() {

    override fun buildView() = R.layout.bill_receivable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("编辑账单")
    }
}
