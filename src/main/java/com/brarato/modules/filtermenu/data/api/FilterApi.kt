package com.brarato.modules.filtermenu.data.api

import com.brarato.modules.filtermenu.data.bean.CityResponse
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * 筛选菜单的api接口
 */
interface FilterApi {
  /**请求地区栏目*/
  @GET("users/area-list?searchType=1&bizType=0&selfLimit=0")
  fun getCityList(): Observable<ArrayList<CityResponse>>
}
