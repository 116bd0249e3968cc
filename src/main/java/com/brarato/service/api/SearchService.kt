/*
 * Three GET searches, each passing the typed text as searchKey. Houses are filtered by bizType and
 * contracts by contractType, and both answer SearchResult rows; customers answer CustomerInfo.
 * Each returns an RxJava Observable of the CommonResponse wrapper.
 */
package com.brarato.service.api

import com.brarato.modules.customer.service.bean.CustomerInfo
import com.brarato.service.entity.SearchResult
import com.brarato.service.entity.response.CommonResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The global search (SearchActivity): houses by bizType, contracts by contractType, customers.
 */
interface SearchService {

    @GET("search/houses")
    fun houses(@Query("bizType") bizType: Int, @Query("searchKey") key: String): Observable<CommonResponse<SearchResult>>

    @GET("search/contracts")
    fun contracts(@Query("contractType") contractType: Int, @Query("searchKey") key: String): Observable<CommonResponse<SearchResult>>

    @GET("search/customers")
    fun customers(@Query("searchKey") key: String): Observable<CommonResponse<CustomerInfo>>
}
