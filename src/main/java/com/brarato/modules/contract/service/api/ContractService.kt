/*
 * Declares Retrofit endpoints relative to the base URL of whichever Retrofit instance creates this
 * interface. The Observable methods must be subscribed to, while the suspend methods run inside a
 * coroutine and return the body directly.
 */
package com.brarato.modules.contract.service.api

import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.IntegratedContractResponse
import com.brarato.modules.contract.service.entity.response.KVResponse
import com.brarato.modules.contract.service.entity.response.PreviewBillResponse
import com.brarato.modules.contract.service.entity.response.RenewalContractResponse
import com.brarato.service.entity.response.CommonResponse
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The legacy contract calls: a booking's detail and its cancellation; a contract's renewal with
 * its previews.
 */
interface ContractService {

    @GET("contract/integrated-contract/{contractId}")
    fun integratedContract(@Path("contractId") contractId: Int): Observable<IntegratedContractResponse>

    @POST("contract/bolt-contract/{contractId}")
    suspend fun bolt(@Path("contractId") contractId: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("contracts/{id}/info")
    fun contractInfo(@Path("id") id: Int): Observable<ContractInfoResponse>

    @GET("contracts/{id}/person")
    fun contractPerson(@Path("id") id: Int): Observable<ContractPersonResponse>

    @POST("contracts/{id}/renewal")
    suspend fun renewal(@Path("id") id: Int, @Body values: Map<String, @JvmSuppressWildcards Any>): RenewalContractResponse

    /**
     * The preview reply is a bare KVResponse, while previewBill wraps its bills in CommonResponse,
     * which callers read through data.
     */
    @POST("contracts/preview")
    fun previewContract(@Body values: Map<String, @JvmSuppressWildcards Any>): Observable<KVResponse>

    @POST("contracts/preview-bills")
    fun previewBill(@Body values: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<PreviewBillResponse>>
}
