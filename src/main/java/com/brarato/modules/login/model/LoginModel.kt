/*
 * Routes a login response to the next screen by its activityFlag and the isTapLogin preference,
 * saving the user through saveUser before moving on. Flag 1 opens the main screen, flag 0 opens
 * the registration waiting screen and flag 1000 opens a Flutter registration page. In the other
 * isTapLogin case only a toast is shown, except that the demo account gets in on flag 1. A null
 * user or any other flag does nothing.
 */
package com.brarato.modules.login.model

import android.content.Intent
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.common.UserManager
import com.brarato.ext.clearTask
import com.brarato.ext.fillArgs
import com.brarato.ext.newTask
import com.brarato.ext.push
import com.brarato.modules.login.RegisterWaitingActivity
import com.brarato.modules.message.utils.MediaPlayerRawUtils
import com.brarato.service.entity.response.User
import faraday.bridge.FlutterRoute
import faraday.pushFlutter
import com.brarato.modules.contract_tenant.activity.PrefDelegate

class LoginModel {

    fun onLoginSuccess(activity: BaseActivity, user: User?) {
        // Defaults to true. True leads to the main screen on flag 1, and false leads to the
        // registration screens on flags 0 and 1000.
        val isTapLogin: Boolean by PrefDelegate(true)
        user?.run {
            // The fixed demo number skips storing activityFlag and, on flag 1, gets in whatever
            // isTapLogin is.
            val isDemo = mobilePhone == "18888888888"
            //模拟账号
            if (!isDemo) {
                UserTempCache.saveActivityFlag(activityFlag)
            }

            when (activityFlag) {
                0 -> {
                    if (isTapLogin) {
                        toast("该手机号未注册")
                    } else {
                        // Only the temporary token is cleared here; saveUser then writes the
                        // response token to UserCache.
                        UserTempCache.clearToken()//清理token
                        saveUser(this)
                        activity.push(
                            Intent(activity, RegisterWaitingActivity::class.java)
                                .fillArgs(emptyArray())
                                .clearTask()
                                .newTask()
                        )
                    }
                }

                //正常登录
                1 -> {
                    if (isTapLogin||isDemo) {
                        saveUser(this)
                        UserManager.refreshRequests()
                        MainActivity.open(activity)
                        // Finishing after open removes the login screen from the back stack.
                        activity.finish()
                        //播放登录成功的声音
                        MediaPlayerRawUtils.start(activity, R.raw.notification_login)
                    } else {
                        toast("该手机号已注册")
                    }
                }

                //正常登录跳转都一个没有注册的页面
                1000 -> {
                    if (!isTapLogin) {
                        saveUser(this)
                        // A null mobilePhone is passed as an empty string.
                        activity.pushFlutter(FlutterRoute.RegisterInfoPage(id,mobilePhone ?: ""))
                    } else {
                        toast("该手机号未注册")
                    }
                }
            }
        }
    }

    fun saveUser(user: User) {
        UserCache.saveToken(user.access_token)
        UserCache.userId = user.id
        UserCache.companyId = user.companyId
        UserCache.employeeId = user.employeeId
        UserCache.superFlag = user.superflag
        UserCache.photo = user.photoFull
        // Derived by the same phone comparison as isDemo in onLoginSuccess.
        UserCache.isDemo = user.mobilePhone == "18888888888"
        UserCache.userName = user.userName
        UserCache.userPhone=user.mobilePhone
    }

    companion object {
        const val KEY_ACTION = "action"
        const val ACTION_LOGIN = 0
        const val ACTION_RESET_PASSWORD = 1
    }
}
