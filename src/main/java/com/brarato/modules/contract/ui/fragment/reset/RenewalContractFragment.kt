/*
 * Renders the renewal form from the ContractInfoZipPersonResponse in its arguments and makes no
 * request of its own. The two title bar actions and the submit button each call post with a
 * different EventBusEnum, sending the filled-in values for another component to act on. Only
 * submit checks the rules first, so the previews go out with whatever is filled in. The form is
 * created lazily against the inflated view and released in onDestroyView.
 */
package com.brarato.modules.contract.ui.fragment.reset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.brarato.R
import com.brarato.base.widget.TitleBar
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TxtElement
import org.greenrobot.eventbus.EventBus
import java.util.Date

/**
 * 续租: the contract's new term (it starts where the old one ends), sign date, rent, signing mode
 * and SMS notice. Submitting and both previews go to the activity as ActivityEvents with the values.
 */
class RenewalContractFragment : BaseMyFragment() {

    companion object {
        fun newInstance(bundle: Bundle) = RenewalContractFragment().apply { arguments = bundle }
    }

    /**
     * Read on first use in createForm; a missing or wrongly typed argument throws there.
     */
    private val response by lazy { arguments?.getSerializable("contractInfoZipPersonResponse") as ContractInfoZipPersonResponse }

    /**
     * Only switches the person label between 业主 and 租客.
     */
    private val isOwner by lazy { arguments?.getBoolean("isOwner") ?: false }

    /**
     * requireView() ties creation to a live view. The form is first used in onViewCreated, through
     * createForm.
     */
    private val form by lazy { Form(context, requireView().findViewById(R.id.recyclerView)) }

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TitleBar>(R.id.titleBar)
                .setTitle("续租合同")
                .setLeftImageResource(R.drawable.icon_black_back)
                .setLeftClickListener { pop() }
                .addAction(object : TitleBar.TextAction("预览合同") {
                    override fun performAction(view: View) = post(EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_CONTRACT)
                })
                .addAction(object : TitleBar.TextAction("预览账单") {
                    override fun performAction(view: View) = post(EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL)
                })
        view.findViewById<Button>(R.id.btn_next).apply {
            text = "提交"
            setOnClickListener {
                // extIsNotValid() is true when any rule fails, so only a valid form posts the
                // finished event.
                if (!form.extIsNotValid()) post(EventBusEnum.EVENTBUS_CONTRACT_FINISHED)
            }
        }
        createForm()
    }

    private fun createForm() {
        val info = response.contractInfoResponse
        val person = response.contractPersonResponse
        // The new term starts at the old contract's rentStart, or at today when that is null or
        // fails to parse. The value is shown locked.
        val start = info.rentStart?.toDate() ?: Date()
        // Each option pairs a server code with its label. setOptionToString shows the label and
        // setValueToServer sends the code, so choosing 电子合同 sends preing = 1.
        val paper = 0 to "纸质合同"
        val online = 1 to "电子合同"
        val noSms = 0 to "不发送"
        val sms = 1 to "发送"
        // The end date cannot precede the start, and both the sign date and the end date must be
        // picked. Rent starts at the old price, and the defaults are paper signing with SMS on.
        form.replaceElements(arrayListOf<Element<*>>(
                TxtElement.lightTitle(info.address),
                TxtElement.item("${if (isOwner) "业主" else "租客"}：${person.firstName} ${person.mobilePhone}"),
                DatePickerElement.createInstance("rentStart").setValue(start).disable(true).setTitle("开始日期"),
                DatePickerElement.createInstance("rentEnd").setMiniDate(start).setRequiredTitle(true)
                        .addRule(Rule.required("请选择结束日期")).setTitle("结束日期"),
                DatePickerElement.createInstance("actSginTime").setRequiredTitle(true)
                        .addRule(Rule.required("请选择签约日期")).setTitle("签约日期"),
                InputElement.float("price").setValue(info.price).setRequiredTitle(true)
                        .addRule(Rule.required("请输入租金")).setTitle("月租金"),
                SwitcherElement<Pair<Int, String>>("preing").setOptions(paper, online).setOptionToString { it.second }
                        .setValue(paper).setValueToServer { it.value?.first }.setTitle("签约方式"),
                SwitcherElement<Pair<Int, String>>("sendMsg").setOptions(noSms, sms).setOptionToString { it.second }
                        .setValue(sms).setValueToServer { it.value?.first }.setTitle("短信通知")
        ))
    }

    /** The form's values that are filled in. */
    private fun post(message: EventBusEnum) {
        // Dropping null entries makes the cast sound and leaves unpicked fields out of the map,
        // such as an empty sign date in a preview. The HashMap gives a Serializable copy.
        @Suppress("UNCHECKED_CAST")
        val values = HashMap(form.getValues(false).filterValues { it != null } as Map<String, Any>)
        EventBus.getDefault().post(ActivityEvent(message, values))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the form together with its view.
        form.onDestroy()
    }
}
