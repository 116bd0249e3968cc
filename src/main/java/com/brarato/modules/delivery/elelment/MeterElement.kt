/*
 * A form row that binds one meter's reading to an editable field and keeps data.feeMeter in step
 * with it. convert looks up the row's views and fills them from data. It shows a smart-meter icon
 * and a refresh button only when data.isSmart is true. Typed text is saved through setValue when
 * the field loses focus or the action button is tapped, and each save fires onChange. The refresh
 * button fetches the latest reading over the network and writes it into both the field and
 * data.feeMeter.
 */
package com.brarato.modules.delivery.elelment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.findColor
import com.brarato.ext.formatNum
import com.brarato.ext.rotate
import com.brarato.ext.setDrawableStart
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.net.Net
import com.brarato.net.NetErrorHandler
import com.brarato.utils.DecimalFilter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MeterElement(val data: Meter, tag: String = "") : Element<Meter>(tag) {

    private var onItemClick: ((MeterElement) -> Unit)? = null
    /**
     * Stores the callback and returns this element so setters can be chained; a second call
     * replaces the first callback.
     */
    fun onItemClick(onItemClick: (MeterElement) -> Unit): MeterElement {
        this.onItemClick = onItemClick
        return this
    }

    private var onChange: ((Float?) -> Unit)? = null
    fun onChange(onChange: (Float?) -> Unit): MeterElement {
        this.onChange = onChange
        return this
    }

    init {
        // convert looks up nameTxt, editTxt, descTxt, refreshBtn and actionBtn by id in this
        // layout.
        layoutId = R.layout.element_property
    }

    /*主题色*/
    private val shapeThemeDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(
            cornerRadius = 4f,
            strokeWidth = 1f,
            strokeColor = ThemeCache.primary
        )
    }

    /*默认边框*/
    private val shapeNormalDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(
            cornerRadius = 4f,
            strokeWidth = 0.5f,
            strokeColor = findColor(R.color.strokeLine)
        )
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val nameTxt = helper.itemView.findViewById<TextView>(R.id.nameTxt)
        val editTxt = helper.itemView.findViewById<EditText>(R.id.editTxt)
        val descTxt = helper.itemView.findViewById<TextView>(R.id.descTxt)
        val refreshBtn = helper.itemView.findViewById<ImageView>(R.id.refreshBtn)
        val actionBtn = helper.itemView.findViewById<ImageView>(R.id.actionBtn)

        refreshBtn.setVisible(data.isSmart)
        if (data.isSmart) {
            nameTxt.setDrawableStart(R.drawable.ic_zhi)
        } else {
            // Clears only the start drawable and keeps the other three, so a reused row does not
            // keep the smart icon from an earlier smart meter.
            val drawables = nameTxt.compoundDrawablesRelative
            nameTxt.setCompoundDrawablesRelative(null, drawables[1], drawables[2], drawables[3])
        }

        editTxt.setCursorThemeColor()
        // The border uses the theme-colored stroke while the field is focused and the thinner
        // normal stroke otherwise.
        editTxt.background =
            ResourceUtil.getSelectedDrawable(
                shapeThemeDrawable,
                shapeNormalDrawable,
                android.R.attr.state_focused
            )
        nameTxt.text = data.meterTypeName
        descTxt.text = data.desc
        editTxt.hint = if (data.isPrePay) "选填" else "请输入"
        editTxt.setText(data.feeMeter?.formatNum())
        editTxt.filters = arrayOf(DecimalFilter(6, 2))

        editTxt.setOnFocusChangeListener { _, focus ->
            when {
                // Losing focus restores the hint, saves the text and resets the row to white.
                // Gaining focus clears the hint and tints the row.
                focus.not() -> {
                    editTxt.hint = if (data.isPrePay) "选填" else "请输入"
                    setValue(editTxt.text)
                    helper.itemView.setBackgroundResource(R.color.white)
                }
                else -> {
                    editTxt.hint = ""
                    helper.itemView.setBackgroundColor(Color.parseColor("#FDF7F7"))
                }
            }
        }
        refreshBtn.setOnClickListener {
            refreshBtn.rotate(0f, 360f)
            readMeter {
                // 将最新读的读数设置到“当前读数”
                data.feeMeter = it
                editTxt.setText(it.toString())
                onChange?.invoke(data.feeMeter)
            }
        }
        actionBtn.setOnClickListener {
            // Saves the typed text first, so the click handler sees the current value even if the
            // field still has focus.
            setValue(editTxt.text)
            onItemClick?.invoke(this@MeterElement)
        }
    }

    private fun setValue(text: Editable) {
        when {
            TextUtils.isEmpty(text) -> {
                // An empty field stores null, not zero, and onChange then receives null.
                data.feeMeter = null
            }
            else -> {
                // Commas are removed before parsing, so "1,234.5" is stored as 1234.5.
                data.feeMeter = text.toString().replace(",", "").toFloat()
            }
        }
        onChange?.invoke(data.feeMeter)
    }

    private fun readMeter(callback: (Float) -> Unit) {
        // The callback runs on the main thread, so it can update views. An empty or missing log
        // list yields 0f. A failed request goes to NetErrorHandler and the callback is not called.
        MainScope().launch(NetErrorHandler) {
            callback(
                Net.jsonRetrofit.create(MeterApi::class.java)
                    .readLogs(data.typeId, data.meterId)
                    .data?.firstOrNull()?.readScale ?: 0f
            )
        }

    }

}
