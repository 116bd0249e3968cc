/*
 * Gates an action on permission strings that UserManager checks. The action runs only when the
 * check passes. Otherwise the tip is shown as a toast. requireAll needs every permission and
 * requireOneOf needs any one. The three-argument hasPermission turns a string resource into the
 * tip and delegates to requireAll.
 */
package com.brarato.ext

import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast
import com.brarato.common.UserManager

/**
 * 只需要验证全部权限的情况
 */
inline fun requireAll(
    vararg permission: String,
    tip: String = "您暂无权限，如有需要请联系管理员！",
    onPermit: () -> Unit
) {
    val allow = permission.map { hasPermission(it) }
    // With no permissions passed the list is empty, so onPermit runs.
    if (!allow.contains(false)) {
        onPermit()
    } else {
        tip.toast()
    }
}

/**
 * 只需要满足其中一个权限的情况，如requireOneOf(arrayOf(PMSetting.SIGN, PMSetting.ENT)) { }
 */
inline fun requireOneOf(
    vararg permission: String,
    tip: String = "您暂无权限，如有需要请联系管理员！",
    onPermit: () -> Unit
) {
    val allow = permission.map { hasPermission(it) }
    // With no permissions passed the list never contains true, so only the tip is shown.
    if (allow.contains(true)) {
        onPermit()
    } else {
        tip.toast()
    }
}

fun hasPermission(string: String) = UserManager.hasPermission(string)
/**
 * 验证单个权限，无权限时提示error对应的文字
 */
inline fun hasPermission(permission: String, error: Int, onPermit: () -> Unit) {
    requireAll(permission, tip = AppProvider.context.getString(error), onPermit = onPermit)
}
