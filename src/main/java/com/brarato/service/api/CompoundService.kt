package com.brarato.service.api

import com.brarato.ui.form.model.Compound
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Estates (小区) of a city whose name holds the key.
 */
interface CompoundService {

    @GET("estates/search")
    fun search(@Query("cityId") cityId: String, @Query("key") key: String): Observable<List<Compound>>
}
