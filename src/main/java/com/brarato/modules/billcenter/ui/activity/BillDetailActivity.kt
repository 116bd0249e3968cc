/*
 * Shows one bill's details and the actions allowed on it, loading the bill and its payment records
 * by paymentId and rebuilding the list and bottom buttons from the result. getBillInfo is the
 * single reload path: it sets isCollect, paymentType and info, and then the button setup methods
 * read them. Every action screen, dialog or menu callback (pay, refund, edit, change date, void,
 * revoke, split) calls getBillInfo again when it finishes, or closes the screen. BillPermission
 * gates each action, and the more-menu options depend on paymentType.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.content.Intent
import android.view.Menu
import android.view.MenuItem

import androidx.fragment.app.FragmentActivity

import com.billy.android.swipe.SmartSwipeRefresh
import com.printer.SearchBtActivity
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.dial
import com.brarato.ext.fillArgs
import com.brarato.ext.getInt
import com.brarato.ext.onClick
import com.brarato.ext.push
import com.brarato.ext.setVisible
import com.brarato.modules.billcenter.BillPermission
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.SplitListBean
import com.brarato.modules.billcenter.ui.PromptManager
import com.brarato.modules.billcenter.ui.form.BillDetailForm
import com.brarato.modules.billcenter.ui.pop.ChangeDateDialog
import com.brarato.modules.billcenter.ui.pop.MoreMenu
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.utils.pull

import faraday.newContainer
import faraday.pushFlutter
import faraday.bridge.FlutterRoute
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_bill_detail.*

import unnamed.WarningDialog

/**
 * Receives editBill, changeDate, voidBill and splitBill from MoreMenu through its listener
 * interface.
 */
class BillDetailActivity : BaseActivity(), MoreMenu.OnMenuClickListener {

    /**
     * True when the loaded bill has hasPay == 1, which makes it a collection rather than a
     * payment; it controls the pay button label and several visibility rules.
     */
    private var isCollect: Boolean = false
    private var paymentType: Int = 0
    /**
     * Set only at the end of a successful load, so menu actions that read it do nothing, or fall
     * back to defaults such as -1, before the first load.
     */
    internal var info: PaymentInfoResponse? = null

    /**
     * Lazy, so it is created on first use in onCreate, after super.onCreate has run.
     */
    private val form by lazy {
        BillDetailForm(this, billRecycler)
    }

    private var refresh: SmartSwipeRefresh? = null

    override fun buildView() = R.layout.activity_bill_detail

    /**
     * Falls back to -1 when the intent has no "paymentId" extra, and that value is still sent to
     * the server.
     */
    private val paymentId: Int by lazy {
        intent.getInt("paymentId", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("详情")
        moreBtn.onClick { showMoreMenu() }

        // Pull-to-refresh reloads without a loading indicator and without notifying the Flutter
        // bill list.
        refresh = billRecycler.pull { getBillInfo(false, false) }
        form.setOnRefresh { getBillInfo(true) }

        // The first load shows a loading indicator but does not notify the list, because nothing
        // has changed yet.
        getBillInfo(true, false)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bill_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = with(item) {
        when (item.itemId) {
            R.id.print -> info?.let { info ->
                printBill(info)
            }
            R.id.call -> dial(info?.mobilePhone)
        }
        true
    }

    /**
     * refreshList defaults to true, so a reload after an action also sends UpdateBillList to
     * Flutter, while onCreate and pull-to-refresh pass false.
     */
    private fun getBillInfo(showLoading: Boolean, refreshList: Boolean = true) {
        this.loading(showLoading) {

            val info = Net.jsonRetrofit.create(BillService::class.java).getPaymentInfo(paymentId.toLong())
            val paymentPays = Net.jsonRetrofit.create(BillService::class.java).getPaymentPays(paymentId.toLong())

            // These fields must be set before the button setup calls below, because setPayBtn,
            // setPromptBtn and setPayByOtherBtn read isCollect.
            isCollect = info.hasPay == 1
            paymentType = info.paymentType

            refresh?.finished(true)
            form.create(info, paymentPays)

            setPayByOtherBtn(info)
            setPromptBtn(info)
            setPayBtn(info)
            setCancelVoidBtn(info)

            // The whole action bar appears only when status is 2, whatever the individual buttons
            // decide.
            btnLayout.setVisible(info.status == 2)
            this@BillDetailActivity.info = info

        }.also {
            // Runs after the loading call returns, whenever refreshList is true.
            if (refreshList) {
                notifyFlutter(NotificationKey.UpdateBillList)
            }
        }
    }


    private fun setPayBtn(info: PaymentInfoResponse) {

        payBtn.text = if (isCollect) "收款" else "付款"

        payBtn.onClick {
            when {
                // The permission check comes first, and a split bill asks for confirmation before
                // payment because paying offline cancels the split settings.
                !BillPermission.canOperate(isCollect, info.paymentType) -> {
                    toast("暂无该操作权限，如有需要，请联系管理员")
                }
                info.splitStatus == 1 -> {
                    WarningDialog.show(
                        this@BillDetailActivity,
                        "线下收款成功后，将取消该账单的拆分设置，是否继续收款？",
                        { toPay(info) }
                    )

                }
                else -> {
                    toPay(info)
                }
            }
        }

    }

    internal fun toPay(info: PaymentInfoResponse) {
        val paymentType = info.paymentType

        // These payment types are handled on the refund page
        if (paymentType == 4 || paymentType == 7 || paymentType == 11) {
            toBillRefundActivity()
        } else {
            toBillReceivablesActivity()
        }
    }


    private fun toBillRefundActivity() {
        // Reloads the bill whatever result the refund screen returns.
        this.push(
            Intent(this, BillRefundActivity::class.java).fillArgs(
                "paymentType" to info?.paymentType,
                "contractId" to info?.contractId
            )
        ) { _, _ ->
            getBillInfo(true)
        }
    }

    private fun toBillReceivablesActivity() {
        this.push(
            Intent(this, BillReceivablesActivity::class.java).fillArgs(
                "paymentId" to paymentId
            )
        ) { _, _ ->
            getBillInfo(true)
        }
    }

    private fun setPromptBtn(info: PaymentInfoResponse) {

        promptBtn.setVisible(BillPermission.canPrompt() && isCollect)

        // The button is disabled when either condition holds. For example, remStatus 1 with
        // remCount 3 is disabled, but remCount 2 with remStatus 1 stays enabled.
        if (info.remStatus == 2 || info.remCount == 3) {
            promptBtn.isEnabled = false
            promptBtn.text = "已催租"
        } else {
            promptBtn.isEnabled = true
            promptBtn.text = "催租"
        }

        promptBtn.onClick {
            PromptManager(this).prompt(
                listOf(info.noticeId),
                info.actionType,
                info.rentReminderWay ?: 1
            ) {
                promptBtn.text = "已催租"
                // After a prompt the label always changes, but the callback's flag decides whether
                // the button stays enabled.
                promptBtn.isEnabled = it
            }
        }
    }


    private fun setPayByOtherBtn(info: PaymentInfoResponse) {
        // Shown only for collections linked to a contract, meaning a contractId other than 0.
        payByOtherBtn.setVisible(isCollect && info.contractId != 0)

        payByOtherBtn.onClick {
            pushFlutter(
                FlutterRoute.HelpPayPage(info.id)
            )
        }
    }

    private fun setCancelVoidBtn(info: PaymentInfoResponse) {
        val canCancel = BillPermission.canCancel()

        // Revoking applies only to voided bills, which have status 6.
        cancelVoidBtn.setVisible(info.status == 6 && canCancel)
        cancelVoidBtn.onClick {
            TipDialog(this).show(
                "确定撤销该作废账单？",
                { revokeBill() }
            )
        }
    }

    internal fun revokeBill() {
         loading {
            Net.jsonRetrofit.create(BillService::class.java).revokeBill(paymentId)

            showMsg("操作成功")

            getBillInfo(false)
        }
    }

    private fun showMoreMenu() {
        // For example, paymentType 6 gives canChange false and canEdit true, while 3 gives false
        // for both.
        MoreMenu(
            this,
            canChange = arrayOf(1, 2, 4, 5, 9, 10).contains(paymentType),
            canEdit = arrayOf(1, 2, 4, 6, 7, 11, 12, 13).contains(paymentType),
            isUnderSplit = info?.canSplit == 1
        ).show(this@BillDetailActivity)
    }

    override fun editBill() {

        if (!BillPermission.canEdit(paymentType)) {
            toast("暂无该操作权限，如有需要，请联系管理员")
        } else {
            info?.let { info ->
                if (info.splitStatus == 1) {
                    WarningDialog.show(
                        this@BillDetailActivity,
                        "编辑账单后，将取消该账单的拆分设置，是否继续编辑？"
                    ) {
                        toEditBill()
                    }
                } else {
                    toEditBill()
                }
            }
        }
    }

    private fun toEditBill() {
        this.push(
            Intent(this, BillEditActivity::class.java).fillArgs(
                "paymentId" to paymentId,
                "contractId" to info?.contractId,
                "paymentType" to paymentType
            )
        ) { result, _ ->
            if (result == Activity.RESULT_OK) {
                getBillInfo(true)
            }
        }
    }

    override fun changeDate() {
        val canChangeDate = BillPermission.canChangeDate(paymentType)

        if (!canChangeDate) {
            toast("暂无该操作权限，如有需要，请联系管理员")
        } else {
            ChangeDateDialog(this, info?.deadLine).show {
                loading {
                    Net.jsonRetrofit.create(BillService::class.java)
                        .changeDeadline(info?.id ?: -1, hashMapOf("deadLine" to it))
                    toast("修改成功")
                    getBillInfo(false)
                }
            }
        }
    }



    override fun voidBill() {
        if (!BillPermission.canVoid()) {
            toast("暂无该操作权限，如有需要，请联系管理员")
        } else {
            TipDialog(this).show(
                "",
                "是否作废？",
                "否",
                "是",
                { loading { // void bill
                    Net.jsonRetrofit.create(BillService::class.java).voidBill(info?.id ?: -1)
                    toast("操作成功")
                    // The screen closes after voiding and reports RESULT_OK to the caller instead
                    // of reloading.
                    this@BillDetailActivity.setResult(Activity.RESULT_OK)
                    finish()
                }
                })
        }

    }

    override fun splitBill() {
        info?.run {
            // This local shadows info.splitList and holds its first entry. A null or empty list
            // gives an amount of 0.0 in the route.
            val splitList: SplitListBean? = splitList?.firstOrNull()
            val route = FlutterRoute.BillSplitPage(
                id,
                payment,
                rentAmount,
                splitList?.amount ?: 0.0
            )
            val context: Context = this@BillDetailActivity
            val intent = context.newContainer(
                route.routeName,
                route.routeArguments as Serializable,
                true
            )
            // Throws IllegalArgumentException if this activity is not a FragmentActivity.
            require(context is FragmentActivity) {
                "FlutterNavigator#openFlutterForResult: Context must be FragmentActivity"
            }
            context.push(intent) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    // The Flutter page returns its result as a HashMap under "_args". When the
                    // result is OK, a missing or wrong-typed value throws.
                    val args = data?.getSerializableExtra("_args")
                    requireNotNull(args) { "extra data from flutter is null" }
                    require(args is HashMap<*, *>) {
                        "extra data from flutter is not the right type: ${HashMap::class.simpleName}"
                    }
                    // Only a "refresh" value of 1 triggers a quiet reload. Any other value leaves
                    // the screen as it is.
                    if (args["refresh"] == 1) {
                        getBillInfo(false)
                    }
                }
            }
        }
    }

    private fun printBill(info: PaymentInfoResponse) {
        this.push(
            Intent(this, SearchBtActivity::class.java).fillArgs()
        ) { _, _ ->
        }
    }

    override fun onDestroy() {
        // Releases the form before the activity tears down.
        form.destroy()
        super.onDestroy()
    }

}
