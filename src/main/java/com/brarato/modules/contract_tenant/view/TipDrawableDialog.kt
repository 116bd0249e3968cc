/*
 * A builder-style dialog whose setters store the title, an optional title drawable and tint, the
 * message, the text layout, and the button labels and actions in fields, each returning this for
 * chaining. onCreate reads those fields to fill the layout, and no other method reads them. Setter
 * calls therefore only take effect if they come before the dialog is first created. An empty title
 * hides the title and enlarges the message. An empty negative label hides that button. Both
 * buttons run their optional action and then dismiss.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.getDp
import com.brarato.base.widget.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_drawable.*

class TipDrawableDialog(context: Context) : BaseDialog(context) {

    private var title: String? = null
    // Null means no drawable is set, and the tint is then ignored as well.
    private var resId: Int? = null
    private var colorInt: Int? = null
    private var msg: CharSequence? = null
    private var gravity: Int = Gravity.CENTER
    private var lineSpace: Float = 0f
    // Empty by default, so the negative button stays hidden unless negativeTxt is called.
    private var negativeTxt = ""
    private var positiveTxt = "确定"
    private var positiveAction: (() -> Unit)? = null
    private var negativeAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_drawable)
        titleTxt.text = title
        titleTxt.paint.setFakeBoldText(true)
        // TextUtils.isEmpty is true for both null and "", so either one hides the title.
        if (TextUtils.isEmpty(title)) {
            titleTxt.visibility = View.GONE
        }

        resId?.run {
            // The drawable goes in the top slot, so it sits above the title text.
            titleTxt.setCompoundDrawablesWithIntrinsicBounds(0, this, 0, 0)
            titleTxt.compoundDrawablePadding = 10.getDp()
            colorInt?.run {
                titleTxt.setTextColor(this)
                titleTxt.backgroundTintList = ColorStateList.valueOf(this)
            }
        }
        msgTxt.text = msg
        // With no title, the message is the only text shown, so it becomes 16sp bold.
        if (TextUtils.isEmpty(title)) {
            msgTxt.textSize=16f
            msgTxt.paint.setFakeBoldText(true)
        }
        msgTxt.setGravity(gravity)
        // The multiplier is fixed at 1.2 and lineSpace is added on top, so a 20px line with
        // lineSpace 4f becomes 28px.
        msgTxt.setLineSpacing(lineSpace, 1.2f)
        negativeBtn.text = negativeTxt
        if (TextUtils.isEmpty(negativeTxt)) {
            negativeBtn.visibility = View.GONE
        }
        positiveBtn.text = positiveTxt
        positiveBtn.setTextColor(ThemeCache.primary)

        positiveBtn.setOnClickListener {
            // With no action set, the click only dismisses.
            positiveAction?.invoke()
            dismiss()
        }


        negativeBtn.setOnClickListener {
            negativeAction?.invoke()
            dismiss()
        }

    }


    // This applies to the dialog immediately, unlike the other setters, which wait for onCreate.
    fun cancelable(cancelable: Boolean): TipDrawableDialog {
        setCancelable(cancelable)
        return this
    }

    // This also overwrites any title set earlier through title(), so whichever setter is called
    // last wins.
    fun titleDrawable(title: String?, resId: Int, colorInt: Int): TipDrawableDialog {
        this.title = title
        this.resId = resId
        this.colorInt = colorInt
        return this
    }

    fun title(title: String?): TipDrawableDialog {
        this.title = title
        return this
    }

    fun message(msg: CharSequence): TipDrawableDialog {
        this.msg = msg
        return this
    }

    fun setGravity(gravity: Int): TipDrawableDialog {
        this.gravity = gravity
        return this
    }

    fun setLineSpace(space: Float): TipDrawableDialog {
        this.lineSpace = space
        return this
    }


    fun negativeTxt(text: String): TipDrawableDialog {
        this.negativeTxt = text
        return this
    }

    fun positiveTxt(text: String): TipDrawableDialog {
        this.positiveTxt = text
        return this
    }

    fun onPositive(positiveAction: () -> Unit): TipDrawableDialog {
        this.positiveAction = positiveAction
        return this
    }

    fun onNegative(negativeAction: () -> Unit): TipDrawableDialog {
        this.negativeAction = negativeAction
        return this
    }


}
