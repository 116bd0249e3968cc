package com.brarato.utils

import retrofit2.http.GET

/**
 * 版本更新检查。The server reads the installed version from the tid header ("D-<version>-...").
 */
interface UpgradeApi {
    @GET("app/upgrade")
    suspend fun checkUpdate(): UpgradeInfo
}
