/*
 * Runs the contract renewal screen. It loads the contract and its tenant details, shifts the
 * rental start to the day after the old end, and shows a renewal fragment. The fragment reports
 * user actions back as EventBus events that carry form maps. Those maps are merged with contract
 * identifiers into the shared `value` map, which the contract preview, the bill preview and the
 * final submission all reuse. Registering with EventBus in onCreate is paired with unregistering
 * in onDestroy.
 */
package com.brarato.modules.contract.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.fillArgs
import com.brarato.ext.format
import com.brarato.ext.getInt
import com.brarato.ext.plus
import com.brarato.ext.push
import com.brarato.ext.toDate
import com.brarato.image.ImageManager
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.KVResponse
import com.brarato.modules.contract.service.entity.response.RenewalContractResponse
import com.brarato.modules.contract.ui.fragment.reset.RenewalContractFragment
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.net.loading
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.utils.MapRemoveNullUtil
import com.brarato.web.WebActivity
import faraday.bridge.FlutterRoute
import faraday.pushFlutter
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
*@describe  续租合同Activity
*/
class RenewalContractActivity : BaseFragmentActivity() {
    /**
     * Read lazily from the "contractId" intent extra and defaults to 0 when the extra is absent;
     * its first read happens in onCreate.
     */
    private val contractId: Int by lazy {
        intent.getInt("contractId", 0)
    }

    /**
     * contractInfoResponse合同信息
     *contractInfoZipPersonResponse合同信息及租客信息合并在一起的实体
     */
    private var contractInfoResponse: ContractInfoResponse? = null
    /**
     * Both stay null until the combined network response arrives, so event handlers that fire
     * earlier fall back to 0 or add no contract fields.
     */
    private var contractInfoZipPersonResponse: ContractInfoZipPersonResponse? = null

    /**
     * 合同的 billType 为 5 时为 true
     */
    private var isOwner = false

    /**
     * isNewEleContract是否需要manger电子签署合同，false不需要true需要
     */
    private var isNewEleContract = false

    /**
     * 提交及预览时使用的表单数据
     */
    private val value = HashMap<String, Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        contractWithPersonalInfo(contractId) {
            contractInfoZipPersonResponse = it
            contractInfoResponse = it.contractInfoResponse.apply {
                val curDate = Date()
                // When the old rentEnd parses to a date, the new rentStart is that date plus one,
                // formatted; if rentEnd or its parsed date is null, today's date is used instead.
                rentStart = (rentEnd?.toDate()?.plus(1) ?: curDate).format()
                // The end date and signing time are cleared to empty for the new term.
                rentEnd = ""
                actSginTime = ""
            }
            val ttId = contractInfoResponse!!.billType
            // A billType of 5 sets the owner flag, which later makes getValues send billType 5
            // instead of 1.
            isOwner = (ttId == 5)
            // The fragment is shown only after both responses have been merged.
            initDefaultFragment()
        }
    }

    override fun buildView() = R.layout.activity_frame_layout

    /**
     * 合同信息及租客信息合并
     */
    @SuppressLint("CheckResult")
    private fun contractWithPersonalInfo(
        contractId: Int,
        method: (response: ContractInfoZipPersonResponse) -> Unit
    ) {
        val service = Net.rxRetrofit.create(ContractService::class.java)
        val contractInfoObservable = service.contractInfo(contractId)
        val personalInfoObservable = service.contractPerson(contractId)
        // zip emits only after both requests have emitted, and pairs the two results into one
        // merged entity.
        val observable = Observable.zip(contractInfoObservable, personalInfoObservable,
            BiFunction<ContractInfoResponse, ContractPersonResponse, ContractInfoZipPersonResponse> { contractInfoResponse, contractPersonResponse ->
                ContractInfoZipPersonResponse(contractInfoResponse, contractPersonResponse)
            })

        observable.enqueue(this) {
            method.invoke(it)
        }
    }

    /**
     *展示页面
     */
    private fun initDefaultFragment() {
        // The fragment receives the merged entity, the owner flag and ACTION_RENEW as its
        // arguments.
        val bundle = bundleOf(
            "contractInfoZipPersonResponse" to contractInfoZipPersonResponse,
            "isOwner" to isOwner,
            "actionType" to ContractActionEnum.ACTION_RENEW
        )
        start(RenewalContractFragment.newInstance(bundle))
    }

    /**
     * 主线程事务
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        when (event.message) {
            EventBusEnum.EVENTBUS_CONTRACT_FINISHED -> {
                onContractFinished(getValues(event))
            }
            EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_CONTRACT -> {
                getPreview(event)
            }
            EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL -> {
                // The form is merged into the shared map, but the bill preview gets a copy without
                // preLivingCost, with parentId and tagId 5 and with nulls removed, so the shared
                // map still holds preLivingCost.
                value.putAll(getValues(event))
                val values = HashMap<String, Any>().apply {
                    putAll(value)
                    remove("preLivingCost")
                    this["parentId"] = contractInfoResponse?.contractId ?: 0
                    this["tagId"] = 5
                    MapRemoveNullUtil.removeNullValue(this)
                }
                push(Intent(this, PreViewBillActivity::class.java).fillArgs(arrayOf("values" to values)), null)
            }
            else -> {}
        }
    }

    /**
     *完成
     */
    private fun onContractFinished(eventValue: HashMap<String, Any>) {
        loading {
            value.putAll(eventValue)
            // A preing value of 1 marks a contract that needs electronic signing; the value must
            // be an Int.
            value["preing"]?.let {
                isNewEleContract = ((it as Int) == 1)
            }
            // yearType is set to 1 on every submission.
            value["yearType"] = 1

            ImageManager.uploadFormImage("contractImages", "contract_photo", value as MutableMap<String, Any?>, 2)

            //合同id
            val id = contractInfoResponse?.id ?: 0
            val service = Net.jsonRetrofit.create(ContractService::class.java)
            val response = service.renewal(id, value)
            submitSucceed(response)
        }
    }

    /**
     *预览
     */
    @SuppressLint("CheckResult")
    private fun getPreview(event: ActivityEvent) {
        // Unlike the bill preview, this writes parentId, tagId and the null removal into the
        // shared map itself, so they carry over into a later submission.
        value.putAll(getValues(event))
        value["parentId"] = contractInfoResponse?.contractId ?: 0
        value["tagId"] = 5
        MapRemoveNullUtil.removeNullValue(value)
        Net.rxRetrofit.create(ContractService::class.java)
            .previewContract(value)
            .enqueue(this, false) {
                doNextStepAfterPreviewSuccess(it)
            }
    }

    /**
     * Opens the preview content from the response's v field in a web page titled as a contract
     * preview.
     */
    private fun doNextStepAfterPreviewSuccess(u: KVResponse) {
        push(
            Intent(this, WebActivity::class.java).fillArgs(arrayOf("title" to "合同预览", "web" to u.v)),
            null
        )
    }

    /**
     * 提交成功
     */
    private fun submitSucceed(res: RenewalContractResponse) {
        // Any fmCheck other than 1 returns to MainActivity, clearing the activities above it, and
        // then opens the signing-code page; sendMsg must be present as an Int, and a value of 1
        // passes true.
        if (res.fmCheck != 1) {
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
            val sendMsg = value["sendMsg"] as Int
            pushFlutter(FlutterRoute.ContractSignCodePage(res.id, sendMsg == 1, false))
        } else {
            // The default hint is kept unless electronic signing was requested. In that case an fm
            // of 1 in the contractCheck preference adds the admin-approval wording, and a missing
            // preference counts as not 1.
            var hint = "系统已经创建相应的收款提醒及待定款项账单。"
            val flag = UserManager.getPreference()?.contractCheck?.fm == 1
            if (isNewEleContract) {
                hint = if (flag) {
                    "已向租客发送签约邀请，请等待管理员审批合同。"
                } else {
                    "已向租客发送签约邀请。"
                }
            }
            // The dialog cannot be cancelled, so the only way out is its confirm action, which
            // opens contract details and closes this screen.
            TipDialog(this).cancelable(false)
                .showTip(
                    "合同续租成功",
                    hint
                ) {
                    pushFlutter(FlutterRoute.ContractDetailPage(res.id, 0))
                    close()
                }
        }
    }

    private fun close() {
        finish()
        // After finishing, the Flutter side is told to close its contract detail page.
        NotificationKey.CloseContractDetail.notifyFlutter()
    }


    private fun getValues(event: ActivityEvent): HashMap<String, Any> {
        // Only accepted when every key is a String; entries with null values are skipped
        val map = (event.`object` as? Map<*, *>)
            ?.takeIf { m ->
                m.keys.all { it is String }
            }

        // The event's entries go in first, so the contract identifiers, constate and billType
        // overwrite any keys of the same name; for example, an event carrying billType 3 with
        // isOwner false yields 1.
        return hashMapOf<String, Any>().apply {
            map?.let {
                @Suppress("UNCHECKED_CAST")
                putAll((it as Map<String, Any?>).filterValues { v -> v != null } as Map<String, Any>)
            }
            contractInfoResponse?.let {
                this["contractId"] = it.id
                this["flId"] = it.flId
                this["flatmateId"] = it.flatmateId
                this["bizType"] = it.bizType
                this["houseId"] = it.houseId
                this["roomId"] = it.roomId
            }
            this["constate"] = 1
            this["billType"] = if (isOwner) 5 else 1
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops event delivery to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }


}
