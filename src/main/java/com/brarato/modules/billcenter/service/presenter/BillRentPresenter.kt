/*
 * Fetches a contract's move-out settlement, splits its fee items into income and expense, and
 * hands both lists and their totals to the view. Submitting posts the form values to one of two
 * endpoints, chosen by RentFromWhereEnum. The view gets both lists before any form call. The
 * context must be both a LifecycleProvider and a FragmentActivity, because it is cast to each.
 */
package com.brarato.modules.billcenter.service.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.utils.toast
import com.brarato.modules.billcenter.constant.RentFromWhereEnum
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.service.presenter.view.BillRentView
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.response.RentResponse.PrListBean
import com.trello.rxlifecycle3.LifecycleProvider
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import java.math.BigDecimal

/**
 * 退租/结账: loads the contract's settlement as of a move-out date, its items split into income
 * (hasPay 1) and expense, and submits it.
 */
class BillRentPresenter(private val mContext: Context, private val mView: BillRentView) :
    BasePresenter<BillRentView>(mContext as LifecycleProvider<*>) {

    /**
     * Built on first use, so the service exists only once a request is made.
     */
    private val service by lazy { Net.jsonRetrofit.create(BillService::class.java) }

    /** refresh: only the totals change (a new rentEnd); otherwise the form is built. */
    fun getUnrentDetail(contractId: Int, refresh: Boolean, rentEnd: String = "") {
        (mContext as FragmentActivity).loading {
            val response = service.getUnrentDetail(contractId, rentEnd)
            // Each item lands in exactly one list: hasPay 1 goes to income, and any other value
            // goes to expense.
            val income = ArrayList<PrListBean>(response.prList.filter { it.hasPay == 1 })
            val expense = ArrayList<PrListBean>(response.prList.filter { it.hasPay != 1 })
            mView.setPreListIn(income)
            mView.setPreListOut(expense)
            val amountIn = sum(income)
            val amountOut = sum(expense)
            if (refresh) mView.refreshPayment(amountIn, amountOut)
            else mView.createFormBillRent(response, amountIn, amountOut)
        }
    }

    /**
     * Adds through BigDecimal values built from each amount's string, so 0.1 and 0.2 total 0.3
     * rather than 0.30000000000000004. An empty list gives 0.0.
     */
    private fun sum(items: List<PrListBean>): Double =
        items.fold(BigDecimal.ZERO) { total, item -> total.add(BigDecimal(item.amount.toString())) }.toDouble()

    /** RENT_CHECK moves the tenant or owner out (stop-rent), CHECK settles a moved-out contract. */
    fun stopRent(values: MutableMap<String, Any?>, paymentType: RentFromWhereEnum, billType: Int) {
        val activity = mContext as FragmentActivity
        activity.loading {
            // This writes into the caller's own map, so billType stays in it afterwards.
            values["billType"] = billType
            // Entries with null values are left out of the body; the unchecked cast rests on that.
            @Suppress("UNCHECKED_CAST")
            val body = values.filterValues { it != null } as Map<String, Any>
            when (paymentType) {
                RentFromWhereEnum.RENT_CHECK -> service.stopRent(body)
                RentFromWhereEnum.CHECK -> service.checkoutunrent(body)
            }
            // Runs only after the chosen request returns without throwing. It then tells the
            // Flutter side that the contract detail changed and closes with RESULT_OK.
            toast(if (paymentType == RentFromWhereEnum.RENT_CHECK) "退租成功" else "结账成功")
            notifyFlutter(NotificationKey.UpdateContractDetail)
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
