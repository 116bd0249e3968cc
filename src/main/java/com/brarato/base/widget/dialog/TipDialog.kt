/*
 * A titled alert dialog with one or two buttons, built from a chain of setters or a single show
 * overload. Each setter and each show overload only stores values in fields. onCreate runs when
 * the dialog is first shown, and copies those fields onto the dialog_alert views. Text and layout
 * fields are therefore read once, at first show, and later setter calls do not change the views.
 * The two actions are different: each click reads them, so onNegative still works when chained
 * after show. Each button runs its action and then dismisses the dialog.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache
import kotlinx.android.synthetic.main.dialog_alert.*

/**
 * 弹框
 * 一个按钮为：带标题的提示框
 * 两个按钮为：带标题的带确定取消按钮的 提示框
 * 单独使用msg时：所有样式靠msg自带化解
 */
class TipDialog(context: Context) : BaseDialog(context) {
    private var negativeAction: (() -> Unit)? = null
    private var positiveAction: (() -> Unit)? = null
    private var title: String? = null
    private var msg: CharSequence? = null
    private var gravity = Gravity.CENTER
    private var lineSpace = 0f
    // A null or empty value hides the negative button in onCreate, which leaves a single-button
    // dialog. showTip relies on this by passing "".
    private var negativeTxt: String? = "取消"
    private var positiveTxt = "确定"
    // Kept so onCreate can apply it again. It defaults to false, so the back key does not dismiss
    // the dialog unless cancelable(true) was called.
    private var isCancelableSet = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alert)
        // Applies the stored flag at creation. cancelable() also applies it directly, in case the
        // dialog already exists.
        setCancelable(isCancelableSet)
        titleTxt.text = title
        titleTxt.paint.isFakeBoldText = true
        if (title.isNullOrEmpty()) {
            titleTxt.visibility = View.GONE
        }
        msgTxt.text = msg
        // without a title the message takes the title's emphasis
        if (title.isNullOrEmpty()) {
            msgTxt.textSize = 16f
            msgTxt.paint.isFakeBoldText = true
        }
        msgTxt.gravity = gravity
        msgTxt.setLineSpacing(lineSpace, 1f)
        negativeBtn.text = negativeTxt
        // The text is assigned first and the button is then hidden, so any null or empty value
        // gives one centered button.
        if (negativeTxt.isNullOrEmpty()) {
            negativeBtn.visibility = View.GONE
        }
        positiveBtn.text = positiveTxt
        positiveBtn.setTextColor(ThemeCache.primary)
        // The action runs before dismiss. A null action still dismisses the dialog.
        positiveBtn.setOnClickListener {
            positiveAction?.invoke()
            dismiss()
        }
        negativeBtn.setOnClickListener {
            negativeAction?.invoke()
            dismiss()
        }
    }

    fun cancelable(cancelable: Boolean): TipDialog {
        this.isCancelableSet = cancelable
        setCancelable(cancelable)
        return this
    }

    fun title(title: String?): TipDialog {
        this.title = title
        return this
    }

    fun message(msg: CharSequence): TipDialog {
        this.msg = msg
        return this
    }

    fun setGravity(gravity: Int): TipDialog {
        this.gravity = gravity
        return this
    }

    fun setLineSpace(space: Float): TipDialog {
        this.lineSpace = space
        return this
    }

    fun negativeTxt(text: String?): TipDialog {
        this.negativeTxt = text
        return this
    }

    fun positiveTxt(text: String): TipDialog {
        this.positiveTxt = text
        return this
    }

    fun onPositive(positiveAction: () -> Unit): TipDialog {
        this.positiveAction = positiveAction
        return this
    }

    fun onNegative(negativeAction: () -> Unit): TipDialog {
        this.negativeAction = negativeAction
        return this
    }

    // Every show overload overwrites only the fields it takes. For example, a title set earlier
    // through title() stays when show(msg) is used.
    fun show(msg: CharSequence, positiveAction: (() -> Unit)? = null): TipDialog {
        this.msg = msg
        this.positiveAction = positiveAction
        show()
        return this
    }

    fun show(title: String, msg: CharSequence, positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.positiveAction = positiveAction
        show()
        return this
    }

    // Sets negativeTxt to "" so only the positive button remains, labelled "我知道了" unless another
    // label is passed.
    fun showTip(title: String, msg: CharSequence, positiveTxt: String = "我知道了", positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.positiveAction = positiveAction
        this.negativeTxt = ""
        this.positiveTxt = positiveTxt
        show()
        return this
    }

    // The cancel argument becomes the negative button label and sure becomes the positive one.
    // Only the positive action is taken here.
    fun show(title: String, content: CharSequence, cancel: String, sure: String, positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = content
        this.positiveTxt = sure
        this.negativeTxt = cancel
        this.positiveAction = positiveAction
        show()
        return this
    }

    fun show(title: String, msg: CharSequence, gravity: Int, lineSpace: Float, positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.gravity = gravity
        this.lineSpace = lineSpace
        this.positiveAction = positiveAction
        show()
        return this
    }

}
