/*
 * Runs the pre-signing checks for a contract in a fixed order. When a check fails, it shows a
 * dialog and throws, so checkAll stops before calling next. checkAll swallows the exception. Where
 * a dialog lets the user continue, its callback calls next itself later, so next may run after
 * checkAll has returned. The account and signing-subject checks run only for online signing, and
 * the seal check only for online ID-type signing. The binding and real-name checks always run.
 */
package com.brarato.modules.contract_tenant.model

import androidx.fragment.app.FragmentActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.base.widget.dialog.showTip
import com.brarato.common.UserManager
import com.brarato.ext.hasPermission
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.response.CompanyInfoResponse
import faraday.bridge.FlutterRoute
import faraday.pushFlutter

/**
 * @Describe: 签约检查
 */

class ContractChecker(private val activity: FragmentActivity) {
    /**
     * 是否开启了电子签章
     */
    private val isSealOn: Boolean =
        UserManager.preference?.comm?.bestSign == 1

    fun checkAll(
        companyAuthed: Boolean,
        company: CompanyInfoResponse,
        result: ContractParam,
        next: (param: ContractParam) -> Unit,
        focus: () -> Unit,
    ) {
        // Order matters here. checkAccount throws when authStatus is not 2, so online contracts
        // reach checkSeal only with an authenticated account.
        try {
            //如果是线上签约才需要进行相关检查
            if (result.isOnline) {
                checkAccount(company)
                checkCompany(companyAuthed)
            }
            checkBinding(result, focus, next)
            if (result.isIdType)//是否身份证签约
            {
                if (result.isOnline)//是否为电子签约
                    checkSeal(company)//电子签约中才需要校验电子章
            }
            checkAuth(result, next)
            next(result)//如果经过上面逻辑检测后没有执行中断方法，则说明所有检测都通过，执行回调
        } catch (ignore: Exception) {
        }
    }

    /**实名认证校验**/
    private fun checkAuth(result: ContractParam, next: (param: ContractParam) -> Unit) {
        // When real-name checking applies, the network check takes over and next runs from its
        // callback. The throw stops checkAll from also calling next right away.
        if (result.needCheckAuth()) {
            checkAuth(
                result.flatmate.firstName ?: "",
                result.flatmate.idNum ?: "",
                result.contractType
            ) {
                next(result)
            }
            throw Exception("实名认证校验")
        }
    }
    fun checkAuth(name: String, idNum: String, contractType: Int, onNext: (status: Int) -> Unit) {
         // The API result code decides the path. Code 1 continues at once. Any other code shows a
         // warning whose callback still calls onNext with that code, so the user can sign anyway.
         activity.loading {
             val validate: Int =
                 Net.jsonRetrofit.create(ContractApi::class.java)
                     .checkAuth(name, idNum, contractType).code
             when (validate) {
                 1 -> onNext(validate)
                 else ->
                     TipDialog(activity).show(
                         "实名认证提示",
                         "身份证实名认证未通过，原因可能是身份证过期、录错等，请核对，或忽略本提示继续签约。",
                         "暂不签约",
                         "继续签约"
                     ) {
                         onNext(validate)
                     }
             }
        }
    }

    /**
     * 账号是否已认证检测
     */
    private fun checkAccount(company: CompanyInfoResponse) {
        // An authStatus of 2 counts as authenticated. The dialog wording depends on whether the
        // user holds SETTING_ENT, and either way the check aborts.
        if (company.authStatus != 2) {
            if (hasPermission("SETTING_ENT"))
                activity.showTip(
                    "提示",
                    "账号未认证，无法签约合同。",
                    "取消",
                    "去认证"
                ) {
                }
            else
                activity.showTip(
                    "提示",
                    "账号未认证，请联系管理员认证后再签约。",
                    "",
                    "我知道了"
                )
            throw Exception("账号未认证")
        }
    }

    /**
     * 签约主体是否已认证检测
     */
    private fun checkCompany(companyAuthed: Boolean) {

        if (!companyAuthed) {
            // Follows the same pattern as checkAccount, but is keyed on the caller's companyAuthed
            // flag and the SETTING_SIGN permission.
            if (hasPermission("SETTING_SIGN"))
                activity.showTip(
                    "提示",
                    "签约主体未认证，无法签约合同。",
                    "取消",
                    "去认证"
                ) {
                }
            else
                activity.showTip(
                    "提示",
                    "签约主体未认证，请联系管理员认证后再签约。",
                    "",
                    "我知道了"
                )
            throw Exception("账号未认证")
        }
    }

    /**
     * 检测电子章是否开启以及剩余份数是否充足
     */
    private fun checkSeal( company: CompanyInfoResponse) {
        val surplusCount=company.bestSignSurplusCount

        if(company.authStatus!=2)//如果签约主体未认证，则不校验电子章
        return
        // A disabled seal only shows a warning. The method then goes on to the count check instead
        // of aborting.
        if (!isSealOn)
            activity.showTip(
                "电子签章提示",
                "电子签章未开启，请联系管理员开启。",
                "暂不签约",
                "继续签约"
            ) {
            }
        // A remaining seal count of zero or less aborts. Users with SYSCOSTLOG_M get a dialog
        // whose callback opens the purchase page for seal top-ups.
        if (surplusCount <= 0) {
            if (hasPermission("SYSCOSTLOG_M"))//判断是否有充值权限，如果没有，则提示联系管理员充值
                TipDialog(activity).show(
                    "电子签章提示",
                    "电子签章份数不足，请充值后再签约。",
                    "暂不签约",
                    "充值"
                ) {
                    activity.pushFlutter(
                        FlutterRoute.PurchaseHomePage(TopUpType.SEAL.id)
                    )//跳转到购买页面
                }
            else
                activity.showTip("电子签章提示", "电子签章份数不足，请联系管理员充值后再签约。","","我知道了")

            throw Exception("电子签章份数不足")
        }
    }

    /**绑定合同时，需要校验用户输入的证件号码不能为空**/
    private fun checkBinding(
        result: ContractParam,
        focus: () -> Unit,
        next: (param: ContractParam) -> Unit,
    ) {
        if (result.contractType == 3)//如果是绑定合同
        {
            if (result.flatmate.idNum.isNullOrEmpty()) {//证件号为空
                activity.showTip(
                    "信息完善",
                    "证件信息未填写完整，无法发送绑定邀请短信！请先去完善证件信息。",
                    "暂不绑定",
                    "去完善"
                ) {
                    // The dialog callback's flag picks the path. True sends renewals to the
                    // contract detail page (id 0 if missing) and otherwise returns focus to the
                    // form. False clears sendMsg and continues signing through next without the
                    // invitation SMS.
                    if (it)
                        if (result.isRenew)
                            activity.pushFlutter(
                                FlutterRoute.ContractDetailPage(result.contract.id ?: 0, 2)
                            )
                        else
                            focus()
                    else {
                        result.contract.sendMsg = 0//将发送短信属性更改为不发送
                        next(result)
                    }

                }

                // Throwing here keeps checkAll from calling next before the user has answered the
                // dialog.
                throw Exception("证件号未填写")
            }
        }
    }

}
