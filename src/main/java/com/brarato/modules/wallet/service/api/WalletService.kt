/*
 * Declares Retrofit endpoints for wallet and bank data: bank cards, account state, proceeds and
 * income, trade records, the payment password, withdrawals, the user code and the department tree.
 * Most methods return RxJava Observables that send the request only on subscription.
 * getDepartLevel is a suspend function and needs a coroutine.
 */
package com.brarato.modules.wallet.service.api

import com.brarato.modules.wallet.service.enity.response.BankInfoResponse
import com.brarato.modules.wallet.service.enity.response.ModifyPayPsResponse
import com.brarato.modules.wallet.service.enity.response.TradeResponse
import com.brarato.modules.wallet.service.enity.response.WalletAccountResponse
import com.brarato.modules.wallet.service.enity.response.WalletProceedsInfo
import com.brarato.modules.wallet.service.enity.response.WithdrawCashResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.DepartLevel

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap

interface WalletService {

    @GET("wallet/bank-cards")
    fun bankInfo(): Observable<List<BankInfoResponse>>


    /**
     * Uses the same path as the user-center department list, but every entry of the map is
     * appended as a query parameter.
     */
    @GET("departments/department-level-list")
    suspend fun getDepartLevel(@QueryMap map: Map<String, Any>): List<List<DepartLevel>>

    @GET("zybank/queryAccount")
    fun accountState(): Observable<WalletAccountResponse>

    @GET("zybank/proceedsInfo")
    fun proceedsInfo(): Observable<WalletProceedsInfo>

    @GET("zybank/companyIncome")
    fun proceedsIncome(): Observable<List<Float>>


    /**
     * The map is written as the request body by the converter Retrofit is configured with.
     * JvmSuppressWildcards lets its Any values pass Retrofit's type check.
     */
    @PUT("wallet/modify-code")
    fun modifyPayPs(@Body parameter: Map<String, @JvmSuppressWildcards Any>): Observable<ModifyPayPsResponse>

    @POST("zybank/applyRedemption")
    fun withdrawCash(@Body parameter: Map<String, @JvmSuppressWildcards Any>): Observable<WithdrawCashResponse>

    @GET("zybank/getTradeRecord")
    fun getTradeRecorder(
        @QueryMap map: Map<String, Any>
    ): Observable<CommonResponse<TradeResponse>>


    /**
     * Emits the response body decoded as a String.
     */
    @GET("users/curr-user-code")
    fun userCode(): Observable<String>


}
