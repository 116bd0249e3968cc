/*
 * Declares the Retrofit endpoints that the tenant contract screens call. They cover shared-rental
 * contracts (create, re-sign, renew, key-term approval), whole-rental reservations, previews,
 * payment schedules, rent prices, identity checks, room items and online channel signing. Retrofit
 * generates the implementation: it fills {placeholders} from @Path arguments, appends @Query
 * arguments, and expands @QueryMap entries into the URL. Bodies and responses go through whatever
 * converter the client was built with. Every function is suspend, so it must be called from a
 * coroutine and throws there on HTTP or parse failures. getRelations carries its fixed query
 * string inside the path itself.
 */
package com.brarato.modules.contract_tenant.api

import com.google.gson.JsonObject
import com.brarato.modules.contract.service.entity.response.RoomItemsResponse
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.bean.AuthResponse
import com.brarato.modules.contract_tenant.bean.BookingInfo
import com.brarato.modules.contract_tenant.bean.BookingSingResponse
import com.brarato.modules.contract_tenant.bean.CompanyAuthResponse
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.ContractPreviewModel
import com.brarato.modules.contract_tenant.bean.ContractResponse
import com.brarato.modules.contract_tenant.bean.FishCnt
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.modules.contract_tenant.bean.HtmlResponse
import com.brarato.modules.contract_tenant.bean.ItemModel
import com.brarato.modules.contract_tenant.bean.PreviewPaymentResponse
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.bean.Relation
import com.brarato.modules.delivery.bean.ContractDelivery
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.CompanyInfoResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * @Type ContractApi
 * @Desc 合同模块请求
 */
interface ContractApi {

    //－－－－－－－－－－－－－－－－－联合租－－－－－－－－－－－－－－－－－

    //合租合同创建
    @POST("contract/add-contract-fm")
    suspend fun newFmContract(@Body body: JsonObject): ContractResponse

    //合租合同重签订
    @POST("contract/reset-contract-fm/{contractId}")
    suspend fun resetFmContract(@Path("contractId") contractId: Int, @Body body: JsonObject): ContractResponse

    //合租合同续租
    @POST("contract/renew-contract-fm/{contractId}")
    suspend fun renewFmContract(@Path("contractId") contractId: Int, @Body body: JsonObject): ContractResponse

    //合租合同审核－发起重要条款修改
    @POST("contract/approval-contract-flatmate/{contractId}")
    suspend fun modifyContract(
        @Path("contractId") contractId: Int,
        @Body body: JsonObject
    ): ContractResponse

    //合租合同参数
    @GET("contract/contract-flatmate/edit/{contractId}")
    suspend fun getContractInfo(@Path("contractId") contractId: Int): ContractParam

    //预定租客详情
    @GET("flatmates/flatmate-detail-info")
    suspend fun flatmateInfo(@Query("mobilePhone") mobilePhone: String): FlatmateResponse

    //－－－－－－－－－－－－－－－－－ 整租－－－－－－－－－－－－－－－－－

    //新建预定合同or签订预定合同
    @POST("contract/reserve-contract")
    suspend fun reserveContract(@Body body: ContractParam): ContractResponse

    //重签订预定合同
    @POST("contract/reserve-pre-contract/{contractId}")
    suspend fun signContract(@Path("contractId") contractId: Int, @Body body: JsonObject): ContractResponse

    //查询重要条款
    @GET("book-term")
    suspend fun bookTerm(): JsonObject

    //常用关系
    @GET("commons/settings_list?typeList=contactrelationship")
    suspend fun getRelations(): Relation

    //换月收缴金额
    @POST("contract/show-payment-list")
    suspend fun getPaymentList(@Body body: ContractInfo): PreviewPaymentResponse

    // 合同返回历史和房间信息
    @GET("contract/info/{id}")
    suspend fun contractDetail(@Path("id") id: Int): ContractDelivery

    // 计算时间差
    @GET("commons/diff-date")
    suspend fun diffDate(@Query("rentStart") start: String, @Query("rentEnd") end: String): JsonObject

    // 预览合同
    @POST("contract/pre-contract-template")
    suspend fun previewContract(@Body body: JsonObject): HtmlResponse

    // 获取合同模板列表
    @GET("contract-templates/using-list")
    suspend fun previewModelList(@QueryMap params: HashMap<String, Any>): List<ContractPreviewModel>

    // 实名认证
    @GET("certification")
    suspend fun checkAuth(@Query("name") name: String, @Query("idNum") idNum: String, @Query("contractType") contractType: Int): AuthResponse

    // 房源租金
    @GET("resources/{houseId}/{roomId}/rent-price-list")
    suspend fun getRentPrice(@Path("houseId") houseId: Int, @Path("roomId") roomId: Int): PriceResponse

    //查询闲鱼约订单
    @GET("online-channel-sign-data")
    suspend fun getFishOrderCount(): FishCnt

    //房源配置参数
    @GET("get-house-setup-assets")
    suspend fun getItemsModels(@Query("bizType") bizType: Int, @Query("houseId") houseId: Int, @Query("roomId") roomId: Int): CommonResponse<ItemModel>

    // 预定屏蔽日期
    @GET("houses/{id}/shielddates")
    suspend fun shieldDates(@Path("id") id: Int, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): CommonResponse<ShieldDatesResponse>

    // 合同房间物品
    @GET("contracts/{contractId}/room-items")
    suspend fun getRoomItems(@Path("contractId") contractId: Int): RoomItemsResponse

    @PUT("contracts/{contractId}/room-items")
    suspend fun putRoomItems(@Path("contractId") contractId: Int, @Body params: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /**
     * Fetches the online signing channels for one unit. Both ids go into the query string; for
     * example, houseId 12 and roomId 3 give online-sign-channel?houseId=12&roomId=3. Both are
     * non-null Int values, so a caller must always pass a number for each. The reply is wrapped in
     * CommonResponse<ChannelResponse> rather than returned as a bare bean.
     */
    @GET("online-sign-channel")
    suspend fun getOnlineChannels(
        @Query("houseId") houseId: Int, @Query("roomId") roomId: Int
    ): CommonResponse<ChannelResponse>

    //闲鱼是否已授权
    @GET("getCompanySubsidiaryStatus")
    suspend fun getCompanyAuthStatus(@Query("houseId") houseId: Int): CompanyAuthResponse

    //闲鱼 重授权
    @POST("apply-idlefish-online-sign")
    suspend fun applyOnlineSign(): ResponseBody

    //当前公司信息
    @GET("users/curr-company")
    suspend fun getCompanyInfo(): CompanyInfoResponse

    //预约YFX签约
    @POST("ada-service/contract/sign")
    suspend fun signFromYFX(@Body body: JsonObject): BookingSingResponse

    //查看预定详情
    @GET("ada-service/contract/{id}")
    suspend fun getBookingInfo(@Path("id") bookingId: Int): BookingInfo
}
