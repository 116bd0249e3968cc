/*
 * Declares the Retrofit endpoints for bill and contract actions. They read payment details, pays,
 * refunds and billing cycles, and they post charges, edits, voids, revokes, unrent, stop-rent and
 * messages. Every function is suspend, so it must be called from a coroutine, and a non-2xx reply
 * surfaces as an HttpException. Retrofit builds each request from the annotations: @Path fills the
 * URL placeholder, @Query appends a parameter, and @Body serializes the map with the Retrofit
 * instance's converter. All POST and PUT calls except sendMessageForRecent return a raw
 * ResponseBody that callers must parse themselves.
 */
package com.brarato.modules.billcenter.service.api

import com.brarato.modules.billcenter.service.entity.response.BillCycleResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentPaysResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.billcenter.service.entity.response.SendMsgResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.RentResponse

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface BillService {


    /**
     * Payment ids are Long here and in the refund lookups, but Int for changeDeadline, editBill,
     * voidBill and revokeBill, so callers convert between them.
     */
    @GET("payment-info/{paymentId}")
    suspend fun getPaymentInfo(@Path("paymentId") id: Long): PaymentInfoResponse

    @GET("payment-pays")
    suspend fun getPaymentPays(@Query("paymentId") id: Long):PaymentPaysResponse

    @POST("payments-add-bills")
    suspend fun addBills(@Body params: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    @POST("payments/batch-charge")
    suspend fun paymentReceived(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    @PUT("payments/{id}/change-deadline")
    suspend fun changeDeadline(
        @Path("id") id: Int,
        @Body map: Map<String, @JvmSuppressWildcards Any>
    ): ResponseBody

    /** Replaces the bill's fee items ({id, typeId, amount}) and deadLine; the bill's split setting goes. */
    @PUT("payments/{id}")
    suspend fun editBill(@Path("id") id: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    @POST("payments/repeal-payment/{paymentId}")
    suspend fun voidBill(@Path("paymentId") id: Int): ResponseBody

    @POST("payments/revoke-payment/{paymentId}")
    suspend fun revokeBill(@Path("paymentId")id: Int): ResponseBody

    /**
     * The cycle data comes wrapped in the shared generic CommonResponse rather than a
     * module-specific response type.
     */
    @GET("billing-cycle")
    suspend fun getBillCycle(@Query("contractId") contractId: Int): CommonResponse<BillCycleResponse>

    @POST("contracts/unrent")
    suspend fun unrent(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    @GET("contracts/unrent-detail/{id}")
    suspend fun getUnrentDetail(
        @Path("id") id: Int, @Query("rentEnd") rentEnd: String
    ): RentResponse

    @POST("contracts/refund")
    suspend fun refund(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    @GET("contracts/{paymentId}/refund")
    suspend fun getPaymentRefund(@Path("paymentId") id: Long): PaymentRefundResponse

    @POST("pay-refund")
    suspend fun paymentRefundReceived(@Body map: Map<String,@JvmSuppressWildcards Any>): ResponseBody

    @GET("contracts/{contractId}/refund-deposit")
    suspend fun getPaymentRefundDeposit(@Path("contractId") id: Long): PaymentRefundResponse

    @POST("pay-refund-deposit")
    suspend fun paymentRefundDepositReceived(@Body map: Map<String,@JvmSuppressWildcards Any>): ResponseBody

    @POST("contracts/checkout-unrent")
    suspend fun checkoutunrent(@Body map: Map<String,@JvmSuppressWildcards Any>): ResponseBody

    @POST("contracts/stop-rent")
    suspend fun stopRent(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /**
     * Unlike the other POST calls, this one returns a typed SendMsgResponse.
     */
    @POST("users/send-msgs")
    suspend fun sendMessageForRecent(@Body map: Map<String,@JvmSuppressWildcards Any>): SendMsgResponse
}
