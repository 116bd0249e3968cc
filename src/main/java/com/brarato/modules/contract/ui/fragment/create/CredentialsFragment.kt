/*
 * Edits the ID details held by a PushElement passed in the arguments, and writes the result back
 * when "完成" is tapped. onViewCreated reads pushElement before createForm, so its value and edit
 * flag seed the elements. Without a pushElement the form is editable and starts from an empty
 * CredentialValue. clickNext validates the form and pops without changes if it has no values.
 * Otherwise it checks the ID number, assigns a new CredentialValue to pushElement and pops.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.View
import com.brarato.base.utils.IdCardUtils
import com.brarato.base.utils.toast
import com.brarato.base.widget.TitleBar
import com.brarato.ext.create
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.PushElement
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputIdCardElement

/**
 * 证件信息   （
 *  身份证
 *  性别
 *  附件
 *  )
 */
class CredentialsFragment : BaseContractFragment() {
    private var pushElement: PushElement<CredentialValue>? = null
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        btnPreviewBill.visibility = View.GONE
        pushElement = arguments?.getParcelable("pushElement")
        nextButton.text = "完成"
        createForm()
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("证件信息")
    }

    /**
     * All four fields are disabled when pushElement reports it is not editable.
     */
    fun createForm(): Form? = form.create {
        val isEditEnable = pushElement?.isEditAble() ?: true
        val value = pushElement?.value ?: CredentialValue()
        add(DividerElement.gap())

        add(PickerElement.createInstance<IdCardTypeData>("idNumType").apply {
            title = "证件类型"
            noValueDisplayText = "请选择"
            disable(!isEditEnable)
            options = IdCardTypeData.findAllSort()
            optionToString = { it.value }
            //默认身份证
            setValue(value.idcardTypeData ?: IdCardTypeData.findByKey(1))
            // Changing the type switches whether the number field shows the soft keyboard.
            valueChange {
                onIdCardTypeChanged(this, it)
            }
        })

        add(InputIdCardElement("idNum", true).apply {
            title = "证件号"
            setValue(value.idNum)
            showTip("若证件信息不符，请联系客服。")
            hint = "选填"
            disable(!isEditEnable)
            setExcludeEnable(true)
            // The soft keyboard is enabled only when a saved type other than key 1 exists; an
            // unset type counts as the default key 1.
            enableShowSoftInput(value.idcardTypeData != null && value.idcardTypeData?.key != 1)
        })

        add(PickerElement.createInstance<Int>("gender").apply {
            title = "性别"
            setValue(value.gender)
            disable(!isEditEnable)
            // The options are 0 and 1; 1 shows as 男 and anything else as 女.
            setOptions(
                listOf(0, 1)
            ).optionToString = { if (it == 1) "男" else "女" }
        })

        add(
            ImageSelectorElement("certifsImages").apply {
                title = "附件"
                disable(!isEditEnable)
                setValue(value.certifsImages)
            }
        )
    }

    /**
     * 证件类型切换：非身份证类型才弹出软键盘
     */
    private fun onIdCardTypeChanged(
        picker: PickerElement<IdCardTypeData>,
        element: Element<*>
    ) {
        // A cleared type counts as key 1, which turns the keyboard off.
        val value = element.value as IdCardTypeData?
        val type = value?.key ?: 1
        val inputElement = picker.form?.getElementByTag("idNum") as? InputIdCardElement
        inputElement?.enableShowSoftInput(type != 1)
        // reload applies the changed keyboard setting to the element.
        inputElement?.reload()
    }

    override fun clickNext() {
        if (form.extIsNotValid()) return
        if (form.getValues(false).isEmpty()) {
            return pop()
        }
        val value = CredentialValue(form.getValues(false))
        val idcardNum by lazy {value.idNum}
        val idcardType by lazy {value.idcardTypeData?.key}

        // The number checks run only when both a number and a type are set.
        if (idcardNum?.isNotEmpty() == true && idcardType != null){
            // Key 1 numbers go through IdCardUtils.validateCard only when pushElement is editable;
            // with no pushElement this check is skipped.
            if ((idcardType == 1 && !IdCardUtils.validateCard(idcardNum!!)) && pushElement?.isEditAble() == true) {
                return toast("您输入的身份证号有误，请核对后重新输入")
            }
            // Other types need at least 4 characters, so "123" is rejected.
            if (idcardType != 1 && idcardNum!!.length < 4){
                return toast("请输入有效的证件号码")
            }
        }
        // The new value is assigned to the shared pushElement, where the caller reads it.
        pushElement?.value = value
        pop()
    }

    companion object {
        fun newInstance(bundle: Bundle?): CredentialsFragment {
            val fragment = CredentialsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
