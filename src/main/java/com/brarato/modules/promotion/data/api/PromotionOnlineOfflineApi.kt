package com.brarato.modules.promotion.data.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.PUT

interface PromotionOnlineOfflineApi {
    /**
     * 批量上架/下架：isListed (1 上架, 0 下架), publishTypes (渠道), roomBasicInfos (HouseReq 列表)。
     * The reply is the JSON object the server answers with; callers only need it to have succeeded.
     */
    @PUT("promotions/batch-update")
    fun batchUpdate(@Body params: HashMap<String, Any?>): Observable<Any>
}
