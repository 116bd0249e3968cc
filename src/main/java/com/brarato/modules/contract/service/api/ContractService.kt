package com.brarato.modules.contract.service.api

import com.brarato.modules.contract.service.entity.response.IntegratedContractResponse
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The legacy contract calls: a booking's detail and its cancellation.
 */
interface ContractService {

    @GET("contract/integrated-contract/{contractId}")
    fun integratedContract(@Path("contractId") contractId: Int): Observable<IntegratedContractResponse>

    @POST("contract/bolt-contract/{contractId}")
    suspend fun bolt(@Path("contractId") contractId: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): JsonObject
}
