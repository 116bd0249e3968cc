/*
 * The presenter calls setPreListIn and setPreListOut first. It then calls createFormBillRent on a
 * full load, or refreshPayment when only the totals change.
 */
package com.brarato.modules.billcenter.service.presenter.view

import com.brarato.service.entity.response.RentResponse
import com.brarato.service.entity.response.RentResponse.PrListBean

/**
 * The move-out settlement screen, as its presenter sees it.
 */
interface BillRentView {
    fun createFormBillRent(response: RentResponse, amountIn: Double, amountOut: Double)
    fun refreshPayment(amountIn: Double, amountOut: Double)
    fun setPreListIn(beans: ArrayList<PrListBean>)
    fun setPreListOut(beans: ArrayList<PrListBean>)
}
