package com.brarato.ext

/**
 * 设置相关权限
 */
object PMSetting {
    /**
     * These values are the strings passed to UserManager.hasPermission through requireAll or
     * requireOneOf.
     */
    const val ENT = "SETTING_ENT"//企业设置

    const val PER = "SETTING_PER"//权限设置

    const val EMP = "SETTING_EMP"//员工设置

    const val SIGN = "SETTING_SIGN"//安心签设置

    const val USE = "SETTING_USE"//功能使用设置
}
