/*
 * Edits one co-resident record (an FmSign) through a form and hands the result back to the caller.
 * start() packs isAdd, mate and contractType into the intent, onCreate reads them back, and
 * createForm builds elements from mate whose change handlers write edits straight back into mate.
 * Saving validates the form, then checkAuth runs a name/ID check on the server before the result
 * intent carries mate. In edit mode a delete action instead returns RESULT_OK with no data.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.base.widget.dialog.showTip
import com.brarato.ext.create
import com.brarato.ext.fillArgs
import com.brarato.ext.getInt
import com.brarato.ext.onClick
import com.brarato.ext.push
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.FmSign
import com.brarato.modules.contract_tenant.element.BirthdayElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.model.CertificateManager
import com.brarato.modules.contract_tenant.model.constellationKey
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.JobData
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.TxtElement
import kotlinx.android.synthetic.main.activity_simple_form.*
import org.litepal.LitePal

class MatesEditActivity : BaseActivity() {

    /**
     * Working copy shared by every element handler; onCreate replaces it with the passed-in
     * record, and onReactivate may swap it for a blank one.
     */
    internal var mate: FmSign = FmSign()

    /**
     * A missing extra reads as false, meaning edit mode: the title says edit and the delete menu
     * is shown.
     */
    private val isAdd: Boolean by lazy { intent.getBooleanExtra("isAdd", false) }

    /**
     * Sent with the name and ID number in the server auth check.
     */
    internal val contractType: Int by lazy { intent.getInt("contractType") }

    /**
     * Bound to the layout's recyclerView and first built in createForm.
     */
    private val form by lazy { Form(this, recyclerView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (isAdd) "添加入住人" else "编辑入住人")
        // The cast throws if no "mate" extra was passed, so the activity must be opened with a
        // record, as start() does.
        mate = intent.getSerializableExtra("mate") as FmSign
        saveBtn.onClick {
            onSave()
        }
        // Runs after mate is read because each element copies its starting value from mate.
        createForm()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is inflated only when editing an existing record; returning true still shows an
        // empty menu when adding.
        if (!isAdd) menuInflater.inflate(R.menu.menu_delete, menu)
        return true
    }

    /**
     * Every selected item opens the delete confirmation. Confirming returns RESULT_OK with a null
     * intent, unlike onSave, whose intent carries "mate".
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        TipDialog(this).show("确定删除该入住人？") {
            setResult(Activity.RESULT_OK, null)
            finish()
        }
        return true
    }

    /**
     * Rebuilds every element from the current mate. It is called again after auth and reactivation
     * so values and the authBinding == 1 locks take effect.
     */
    internal fun createForm() {
        form.create {
            add(DividerElement.gap())

            add(PhoneElement().apply {
                value = mate.mobilePhone
                onValueChange {
                    mate.mobilePhone = it
                }
                // Copies the auth info into mate, then rebuilds so the bound fields show the new
                // values and become disabled.
                onAuth {
                    mate.setAuthInfo(it)
                    createForm()//重新初始化界面
                }
                // A record bound by auth is dropped for a blank FmSign. The form is rebuilt only
                // if this element is disabled, otherwise the old values stay on screen.
                onReactivate {
                    if (mate.authBinding == 1) {
                        mate = FmSign()
                    }
                    if (isDisabled) {
                        createForm()
                    }
                }
                decoration = true
                requiredTitle = false
                removeRule()
            })

            add(InputElement.text("name").apply {
                title = "姓名"
                value = mate.firstName
                showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                setHint("请输入")
                valueChange { mate.firstName = it.value }
                requiredTitle = true
                disable(mate.authBinding == 1)
                addRule(Rule.required("请输入姓名"))
            })

            add(IdTypeElement().apply {
                // A null type falls back to 1, both here and on change.
                value = mate.idNumType ?: 1
                disable(mate.authBinding == 1)
                valueChange {
                    mate.idNumType = it.value ?: 1
                    // Looks up the "idNum" element added just below. Soft input is turned on for
                    // any type other than 1, then the element reloads.
                    val e = form?.getElementByTag("idNum") as? InputIdCardElement
                    if (e != null) {
                        e.enableShowSoftInput(mate.idNumType != 1)
                        e.reload()
                    }
                }
            })

            //证件号变化时，根据证件号解析生日、性别和星座。
            add(InputIdCardElement("idNum", mate.idNumType == 1).apply {
                title = "证件号"
                value = mate.idNum
                showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                setExcludeEnable(true)
                onValueChange {
                    mate.idNum = it
                    parseIdNum(it)
                }
                disable(mate.authBinding == 1)
                decoration = false
            })

            add(TxtElement.lightTitle("其他资料"))

            add(PickerElement.createInstance<Int>("gender").apply {
                title = "性别"
                value = mate.gender
                // Stored values are 1 and 0, shown as 男 and 女; a cleared choice stores 1.
                options = listOf(1, 0)
                optionToString = { if (it == 1) "男" else "女" }
                valueChange { mate.gender = it.value ?: 1 }
                disable(mate.authBinding == 1)
            })

            add(PickerElement.createInstance<CountryData>("country").apply {
                title = "国籍"
                // If mate.country matches no key, the first CountryData row is shown, though mate
                // keeps its old key until the user picks. A cleared choice stores key 1.
                value = CountryData.findByKey(mate.country) ?: LitePal.findFirst(CountryData::class.java)
                options = CountryData.findAllSort()
                optionToString = { it.name }
                valueChange { mate.country = it.value?.key ?: 1 }
                disable(mate.authBinding == 1)
            })

            add(BirthdayElement().apply {
                value = mate.birthday
                disable(mate.authBinding == 1)
                decoration = false
                valueChange {
                    mate.birthday = it?.value
                    // Constellation is recomputed from the birthday; a null birthday or one that
                    // toDate cannot parse leaves it null.
                    mate.constellation = it?.value?.toDate()?.let { date -> date.constellationKey() }
                }
            })

            add(DividerElement.gap())

            add(PickerElement.createInstance<JobData>("job").apply {
                title = "职业类型"
                value = JobData.findByKey(mate.occupation)
                options = JobData.findAllSort()
                optionToString = { it.name }
                valueChange {
                    // A cleared choice stores 0 rather than null.
                    mate.occupation = it.value.let { v -> if (v == null) 0 else v.key }
                }
                disable(mate.authBinding == 1)
            })

            add(InputElement.text("company").apply {
                title = "工作单位"
                setHint("请输入")
                value = mate.company
                disable(mate.authBinding == 1)
                valueChange { mate.company = it.value }
            })

            add(InputElement.text("hobby").apply {
                title = "兴趣爱好"
                setHint("请输入")
                value = mate.hobby
                disable(mate.authBinding == 1)
                valueChange { mate.hobby = it.value }
            })

            add(InputElement.text("idNumAddress").apply {
                setHint("请输入")
                title = "户籍地址"
                value = mate.idNumAddress
                disable(mate.authBinding == 1)
                valueChange {
                    mate.idNumAddress = it.value
                }
            })

            add(TextAreaElement.createInstance("email").apply {
                title = "其他信息"
                setHint("例如：其他联系方式或备注等")
                // An empty value only shows "无" in the field; mate.email stays empty unless the
                // user edits it.
                value = if (mate.email.isNullOrEmpty()) "无" else mate.email
                valueChange { mate.email = it.value }
                disable(mate.authBinding == 1)
            })

            add(DividerElement.bottom())
        }
    }

    /**
     * 解析身份证号，只有当authbinding==0才会进行解析。
     */
    internal fun parseIdNum(num: String?) {
        if (mate.authBinding == 0) {
            CertificateManager.parse(num) { gender, birthday, constellation ->
                mate.gender = gender
                mate.birthday = birthday
                mate.constellation = constellation
                // mate is already updated, so these lines only push the parsed gender and birthday
                // into their elements so the screen matches.
                val e1 = form.getElementByTag<PickerElement<Int>>("gender")
                e1?.value = gender
                val e2 = BirthdayElement.get(form)
                e2?.value = birthday
            }
        }
    }

    fun onSave() {
        // Form validation runs before the server check, so an invalid form makes no request.
        if (form.extIsNotValid()) {
            return
        }
        // The result is set and the screen closed only inside this callback, so a check that never
        // calls back leaves the screen open with no result.
        checkAuth {
            val intent = Intent()
            intent.putExtra("mate", mate)
            setResult(Activity.RESULT_OK, intent)
            showMsg("保存成功")
            finish()
        }
    }

    /**
     * 保存前按姓名和证件号校验实名认证，未通过时由用户决定是否继续添加。
     */
    private fun checkAuth(callback: () -> Unit) {
        // A null name, a null ID number or an empty ID number returns without a request and
        // without calling back.
        val name = mate.firstName ?: return
        val idNum = mate.idNum ?: return
        if (idNum.isEmpty()) return
        loading {
            val api = Net.jsonRetrofit.create(ContractApi::class.java)
            val resp = api.checkAuth(name, idNum, contractType)
            // Code 1 passes. Any other code opens a dialog letting the user save anyway or stop.
            if (resp.code == 1) {
                callback()
            } else {
                showTip(
                    "实名认证提示",
                    "身份证实名认证未通过，原因可能是身份证过期、录错等，请核对，或忽略本提示继续添加。",
                    "暂不添加",
                    "继续添加",
                ) {
                    // Only a true choice saves; otherwise the screen stays open for corrections.
                    if (it) {
                        callback()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Keys must match those read back in onCreate and the lazy fields. push hands the result
         * code and intent to callback, where a null intent with RESULT_OK means delete.
         */
        fun start(context: Context, isAdd: Boolean, mate: FmSign, contractType: Int, callback: (Int, Intent?) -> Unit) {
            val intent = Intent(context, MatesEditActivity::class.java)
                .fillArgs("isAdd" to isAdd, "mate" to mate, "contractType" to contractType)
            context.push(intent, callback)
        }
    }

    /**
     * This layout supplies the recyclerView and saveBtn used above.
     */
    override fun buildView(): Int = R.layout.activity_simple_form
}
