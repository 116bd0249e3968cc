/*
 * Sets up the form and the presenter, ties the bottom button to submit, and asks the subclass to
 * load. Each subclass picks which presenter load and submit to call and builds its form from the
 * reply.
 */
package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.onClick
import com.brarato.form.helper.Form
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.billcenter.service.presenter.BillSettlementPresenter
import kotlinx.android.synthetic.main.bill_receivable.*

/**
 * A bill settlement screen (collect, pay, refund): loads what is due, shows it in a form and
 * submits it with the button at the bottom.
 */
abstract class BaseBillSettlementActivity : BaseActivity() {

    lateinit var mForm: Form
    lateinit var mPresenter: BillSettlementPresenter

    override fun buildView() = R.layout.bill_receivable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("")
        // The form and the presenter exist before getPaymentInfo runs, so a subclass can use both
        // in its load and its form callbacks.
        mForm = Form(this, recyclerView)
        mPresenter = BillSettlementPresenter(this)
        btn_next.onClick { submit() }
        getPaymentInfo()
    }

    abstract fun showTitleName(hasPay: Int)

    abstract fun getPaymentInfo()

    abstract fun createFormReceivable(response: PaymentInfoResponse)

    abstract fun createFormRefund(response: PaymentRefundResponse)

    abstract fun submit()

    override fun onDestroy() {
        // Guarded because onDestroy can run when onCreate stopped before mForm was set.
        if (::mForm.isInitialized) mForm.onDestroy()
        super.onDestroy()
    }
}
