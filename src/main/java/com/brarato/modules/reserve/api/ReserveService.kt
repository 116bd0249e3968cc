package com.brarato.modules.reserve.api

import com.brarato.modules.contract.service.entity.response.RefundResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface ReserveService {

    /**
     * What cancelling a booking settles: the paid items and where a refund goes.
     */
    @GET("contract/book-refund/{contractId}")
    suspend fun refund(@Path("contractId") contractId: Int): RefundResponse
}
