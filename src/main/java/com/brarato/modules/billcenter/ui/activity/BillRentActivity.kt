/*
 * Runs the screen for ending a lease or settling a contract's bill, depending on the paymentType
 * extra. It loads the current terms through the presenter and builds the form with
 * CreateBillRentForm. It keeps two fee lists, one for amounts received and one for amounts paid,
 * which the presenter or the detail screen can replace. Totals, the net amount line and the
 * employee lock are recomputed after each change. On confirm the form is checked and shortfalls on
 * payType 3 items are turned into one generated penalty item. The form values, fee list and images
 * then go to the presenter's stopRent.
 */
package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.utils.JsonUtils
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.NumberUtils.formatNum
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.getInt
import com.brarato.ext.onClick
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.TextPickerElement
import com.brarato.image.ImageManager
import com.brarato.modules.billcenter.constant.RentFromWhereEnum
import com.brarato.modules.billcenter.service.presenter.BillRentPresenter
import com.brarato.modules.billcenter.service.presenter.view.BillRentView
import com.brarato.modules.billcenter.ui.form.CreateBillRentForm
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.bean.RentInfoBean
import com.brarato.service.entity.response.DefPayment
import com.brarato.service.entity.response.RentResponse
import com.brarato.service.entity.response.RentResponse.PrListBean
import com.brarato.ui.form.CustomTextElement
import java.math.BigDecimal
import java.util.IdentityHashMap
import kotlin.math.abs
import kotlinx.android.synthetic.main.bill_receivable.btn_next
import kotlinx.coroutines.launch

class BillRentActivity : BaseMvpActivity<BillRentView, BillRentPresenter>(), BillRentView {

    private var mRentResponse: RentResponse? = null
    /**
     * Defaults to 0 when the extra is missing; billType defaults to 5, which picks the toolbar
     * title and the generated item's hasPay.
     */
    private val mContractId: Int by lazy { intent.getInt("contractId", 0) }

    private val mBillType: Int by lazy { intent.getInt("billType", 5) }
    /**
     * An extra of 1 (also the default) selects RENT_CHECK; any other value selects CHECK.
     */
    private val mPaymentType by lazy {
        if (intent.getInt("paymentType", 1) == 1)
            RentFromWhereEnum.RENT_CHECK
        else
            RentFromWhereEnum.CHECK
    }

    /**
     * notifyData fills this list for hasPay 1 (received amounts, shown as IN_TOTAL) and
     * prListOutBeans for hasPay 2 (paid amounts, shown as OUT_TOTAL).
     */
    private val prListInBeans = ArrayList<PrListBean>()
    private val prListOutBeans = ArrayList<PrListBean>()
    // Amount each payType 3 item held before it was reset to preAmount.
    private val mOriginAmounts = IdentityHashMap<PrListBean, Double>()

    /**
     * Lazy, so the RecyclerView is looked up only after buildView's layout is in place.
     */
    private val mForm by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }

    override fun createPresenter() = BillRentPresenter(this, this)

    override fun buildView() = R.layout.bill_receivable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (mBillType == 5) "退租" else "退租结算单")
        initView()
        getData()
    }

    private fun initView() {
        btn_next.onClick {
            showDialogConfirm()
        }
    }

    private fun getData() {
        mPresenter.getUnrentDetail(mContractId, false)
    }

    /**
     * Returns an empty string when the rentEnd element is absent, is not a DatePickerElement, or
     * has no value.
     */
    private fun getActEndDate(): String {
        return (mForm.getElementByTag("rentEnd") as? DatePickerElement)?.value?.format("yyyy-MM-dd")
            ?: ""
    }

    //加载表单
    override fun createFormBillRent(response: RentResponse, amountIn: Double, amountOut: Double) {
        // Kept for gotoRent and notifyData; gotoRent does nothing until this has been set.
        mRentResponse = response
        val createBillRentForm =
            CreateBillRentForm(this, mForm)
        createBillRentForm.create(response, amountIn, amountOut, mPaymentType)
        createBillRentForm.setOnInfoRefresh {
            // Reloads the details with the second argument set to true and passes the value
            // supplied by the form callback.
            mPresenter.getUnrentDetail(mContractId, true, it)
        }
        createBillRentForm.setOnInfoModify { title, paymentType ->
            val list = if (paymentType == 1) {
                prListInBeans
            } else {
                prListOutBeans
            }
            // Opens the detail screen on the live list for that side; its result returns through
            // notifyData, which replaces the list.
            BillRentInfoActivity.actionStart(this, title, paymentType, getActEndDate(), list,
                this::notifyData
            )
        }
    }

    override fun refreshPayment(amountIn: Double, amountOut: Double) {
        (mForm.getElementByTag("IN_TOTAL") as? TextPickerElement)?.setValue("+${formatNum(amountIn)}")
        (mForm.getElementByTag("OUT_TOTAL") as? TextPickerElement)?.setValue("-${formatNum(amountOut)}")
        val totalElement = mForm.getElementByTag("total_amount") as? CustomTextElement
        // Subtracting via BigDecimal of the decimal strings avoids binary rounding; for example,
        // 0.3 minus 0.1 gives 0.2 rather than 0.19999999999999998.
        val paymentTotal = BigDecimal(amountIn.toString()).minus(BigDecimal(amountOut.toString())).toDouble()
        totalElement?.setSubTitle("(${if (amountIn - amountOut > 0) "向租客收取" else "向租客支付"} ¥${abs(paymentTotal)})")
        totalElement?.setValue(paymentTotal.toString())
        refreshEmployeeSwitch(amountIn, amountOut)
    }

    /**
     * Copies into the existing list so the reference held by the screen stays the same.
     */
    override fun setPreListIn(beans: ArrayList<PrListBean>) {
        prListInBeans.clear()
        prListInBeans.addAll(beans)
    }

    override fun setPreListOut(beans: ArrayList<PrListBean>) {
        prListOutBeans.clear()
        prListOutBeans.addAll(beans)
    }

    private fun showDialogConfirm() {
        val tipMsg = if (mPaymentType == RentFromWhereEnum.RENT_CHECK)
            "是否退租? 退租后不可撤销"
        else
            "是否结账? 结账后不可撤销"
        TipDialog(this).show("", tipMsg, "否", "是", {
            gotoRent()
        })
    }

    private fun hasInvalidDate(items: List<PrListBean>): Boolean {
        val date = getActEndDate().toDate("yyyy-MM-dd")
        // True if any item rejects the actual end date; an empty list gives false.
        return items.map { it.isValidDate(date) }.contains(false)
    }

    //提交
    private fun gotoRent() {
        // 表单校验
        if (mForm.extIsNotValid()) return
        // 检查权责发生制
        val lists = mutableListOf<PrListBean>().apply {
            // Paid items come first, so the later indexOfFirst search meets them before received
            // items.
            addAll(prListOutBeans)
            addAll(prListInBeans)
        }
        if (hasInvalidDate(lists)) {
            showError("权责发生制科目的费用周期不得晚于实际退租日期")
            return
        }
        val mRentResponse = this.mRentResponse ?: return
        // 表单数据
        val values = mForm.getValues(false).apply {
            // Adds only response fields the form lacks, so form entries win on key clashes.
            putAll(JsonUtils.objectToMap(mRentResponse).filter { !this.keys.contains(it.key) })
            put("contractId", mContractId)
            // The three display-only totals are removed before sending.
            remove("total_amount")
            remove("IN_TOTAL")
            remove("OUT_TOTAL")
            if (mPaymentType == RentFromWhereEnum.CHECK)
                put("decorateFlag", mRentResponse.decorateFlag)
        }
        // 拼接费用列表
        // 检查费用
        val defPayment = ArrayList<DefPayment>()
        var breachSum = 0.0
        lists.forEach {
            // The timestamps are cleared so the items go out with those fields null.
            it.createTime = null
            it.finishTime = null
            it.updateTime = null
            if (it.payType == 3) {
                // On the first submit amount differs from preAmount and is stored. A retry then
                // finds amount already reset and reuses the stored value. Example: preAmount 1000
                // and amount 800 store 800, set amount to 1000 and add 200 to breachSum, and a
                // retry gives 200 again.
                val origin = if (it.amount != it.preAmount) it.amount else mOriginAmounts[it] ?: it.amount
                mOriginAmounts[it] = origin
                val sum = it.preAmount - origin
                it.amount = it.preAmount
                // A zero or negative difference adds no penalty entry.
                if (sum > 0.0) {
                    breachSum += sum
                    defPayment.add(DefPayment(sum, it.typeId))
                }
            }
        }
        // 生成违约金
        if (breachSum > 0.0) {
            // One generated item carries the whole sum, with one DefPayment per shortfall item.
            lists.add(genBreach(breachSum, defPayment))
            // 移除原始结账单
            val index = lists.indexOfFirst { it.defPaymentCon != null }
            // Removes only the first item whose defPaymentCon is set, and only when a penalty was
            // added.
            if (index >= 0) lists.removeAt(index)
        }
        values["prList"] = lists
        submit(values, mRentResponse.billType)
    }

    private fun getBreachId(): Int {
        // Falls back to 0 when there is no preference, bill list or matching entry.
        return UserManager.getPreference()?.billList?.firstOrNull { it.signId == 75 }?.id ?: 0
    }

    private fun genBreach(sumAmount: Double, defPayment: List<DefPayment>): PrListBean {
        return PrListBean().apply {
            typeId = getBreachId()
            hasPay = if (mBillType == 5) 2 else 1
            amount = sumAmount
            this.defPaymentList = defPayment
            remark = "少退押金,自动生成违约金"
            subTypeId = 1
        }
    }

    private fun submit(values: MutableMap<String, Any?>, billType: Int) {
        // Both image uploads are called in order inside the coroutine, before stopRent receives
        // the same values map.
        launch {
            ImageManager.uploadFormImage("proofImages", "bill_proof", values)
            ImageManager.uploadFormImage("unrentImages", "bill_proof", values)
            mPresenter.stopRent(values, mPaymentType, billType)
        }
    }

    internal fun notifyData(bean: RentInfoBean) {
        // If any total element is missing, the whole detail is reloaded instead of patched.
        val elementIncome = (mForm.getElementByTag("IN_TOTAL") as? TextPickerElement) ?: return getData()
        val elementPay = (mForm.getElementByTag("OUT_TOTAL") as? TextPickerElement) ?: return getData()
        val allAmount: CustomTextElement = (mForm.getElementByTag("total_amount") as? CustomTextElement) ?: return getData()
        // A null list returns without touching totals or lists.
        val prListBeans = bean.prListBeans ?: return
        var sumIncome = BigDecimal("0.0")
        var sumPay = BigDecimal("0.0")
        // Only the side matching hasPay is replaced and re-totalled; other values change nothing.
        when (bean.hasPay) {
            1 -> {
                prListInBeans.clear()
                prListBeans.forEach {
                    prListInBeans.add(it)
                    sumIncome = sumIncome.add(BigDecimal(it.amount.toString()))
                }
                elementIncome.setValue("+${formatNum(sumIncome.toDouble())}")
            }
            2 -> {
                prListOutBeans.clear()
                prListBeans.forEach {
                    prListOutBeans.add(it)
                    sumPay = sumPay.add(BigDecimal(it.amount.toString()))
                }
                elementPay.setValue("-${formatNum(sumPay.toDouble())}")
            }
        }
        // substring(1) drops the leading + or - written by setValue, leaving the unsigned amount
        // for parsing.
        val income = NumberUtils.parse(elementIncome.value?.substring(1) ?: "0").toDouble()
        val pay = NumberUtils.parse(elementPay.value?.substring(1) ?: "0").toDouble()
        // Only this net line changes its wording by billType; refreshPayment always uses the
        // tenant wording.
        val who = if (mRentResponse?.billType == 1) "向租客" else "向业主"
        // A net of exactly zero is labelled as paying.
        val payType = if (income - pay > 0) "收取" else "支付"
        val amount = BigDecimal(income.toString()).subtract(BigDecimal(pay.toString())).toDouble()
        allAmount.setSubTitle("($who$payType ¥${abs(amount)})").setValue(amount.toString())
        refreshEmployeeSwitch(income, pay)
    }

    private fun refreshEmployeeSwitch(incomeTotal: Double, payTotal: Double) {
        // With a positive net, the employee field is disabled when incomePerLock is 1; otherwise
        // outcomePerLock decides. It is then reloaded.
        val employee = mForm.getElementByTag("applyUserId") as? EmployeeElement
        employee?.run {
            disable(
                if (incomeTotal - payTotal > 0.0)
                    UserManager.getPreference()?.comm?.incomePerLock == 1
                else
                    UserManager.getPreference()?.comm?.outcomePerLock == 1
            )?.reload()
        }
    }
}
