/*
 * Shows a picture verification code, fetched as a Base64 string, and sends an SMS request carrying
 * the typed answer and the picture's unique id. onCreate sets up the views and calls getCode once,
 * and tapping the picture fetches a new one. Confirm validates the input and then calls senSMS. On
 * success, senSMS runs listener and dismisses the dialog. On failure, it fetches a new picture and
 * clears the input. The to* methods set type and listener before show(), so the requests made once
 * the dialog is shown use that type.
 */
package com.brarato.ui.widget

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.util.Base64
import android.view.WindowManager
import android.widget.ImageView

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.afterTextChanged
import com.brarato.ext.getNumTypeface
import com.brarato.ext.isNotEmpty
import com.brarato.modules.login.CheckCodeApi
import com.brarato.net.Net
import com.brarato.net.network
import com.brarato.net.onError

import kotlinx.android.synthetic.main.dialog_pic_check_code.*

/**
 * 图形验证码
 */
class PicCodeDialog(val context: BaseActivity, val phone: String) : BaseDialog(context) {
    // Sent with both the picture and SMS requests. The default 3 is the same value toLogin sets.
    var type: Int = 3
    var listener: (() -> Unit)? = null

    // Holds the id from the last successful picture response and stays null until one arrives. It
    // is passed as img so the typed answer can be matched to that picture.
    private var mUniqueId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pic_check_code)
        // Clearing these flags lets the dialog window take focus, so codeTxt can receive keyboard
        // input.
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        setCancelable(false)

        cancelBtn.setOnClickListener { dismiss() }
        confirmBtn.setTextColor(ThemeCache.getPrimary())

        codeTxt.setCursorThemeColor()
        codeTxt.requestFocus()
        // Empty text resets to the default typeface at 16sp. The first typed character (length 1)
        // switches to 26sp with the numeric typeface. Longer text keeps whatever was set last.
        codeTxt.afterTextChanged {
            if (it == null || it.isEmpty()) {
                codeTxt.typeface = Typeface.DEFAULT
                codeTxt.textSize = 16f
            }

            if (it != null && it.length == 1) {
                codeTxt.textSize = 26f
                codeTxt.typeface = getNumTypeface(context)
            }
        }

        codeImg.setOnClickListener { getCode() }
        confirmBtn.setOnClickListener { onConfirm() }

        getCode()
    }

    private fun getCode() {
        context.network {
            val api = Net.jsonRetrofit.create(CheckCodeApi::class.java)

            val response = api.getPicCode(type)

            mUniqueId = response.uniqueId

            // Decodes the Base64 payload into a bitmap and stretches it with FIT_XY. On error, a
            // centred refresh icon is shown instead, and tapping it retries through codeImg's
            // click listener.
            val bs = Base64.decode(response.imgBase64Str, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)

            codeImg.scaleType = ImageView.ScaleType.FIT_XY
            codeImg.setImageBitmap(bitmap)
        }.onError { _, _ ->
            codeImg.scaleType = ImageView.ScaleType.CENTER
            codeImg.setImageResource(R.drawable.ic_refresh)
        }
    }

    private fun senSMS(uniqueId: String) {
        val imgCode = codeTxt.text.toString()
        context.network {
            val api = Net.jsonRetrofit.create(CheckCodeApi::class.java)
            api.sendSMS(mobile = phone, verifyCode = imgCode, img = uniqueId, type = type)

            listener?.invoke()
            dismiss()
        }.onError { _, _ ->
            getCode()
            // A failed send loads a new picture, so the typed answer would no longer match and is
            // cleared.
            codeTxt.setText("")
        }
    }


    private fun onConfirm() {
        // Both the typed text and a picture id are required. Otherwise an error message is shown
        // and nothing is sent.
        if (codeTxt.isNotEmpty().not() || mUniqueId.isNullOrEmpty()) {
            "请输入图片验证码".showError()
            return
        }

        // mUniqueId is a mutable property, so it cannot be smart-cast. The elvis return only
        // satisfies nullability, because the check above already excluded null.
        senSMS(mUniqueId ?: return)
    }


    fun toRegister(listener: () -> Unit) {
        type = 1
        this.listener = listener
        show()
    }

    fun toFindPsd(listener: () -> Unit) {
        type = 2
        this.listener = listener
        show()
    }

    fun toLogin(listener: () -> Unit) {
        type = 3
        this.listener = listener
        show()
    }

    fun toCheckPhone(listener: () -> Unit) {
        type = 4
        this.listener = listener
        show()
    }

}
