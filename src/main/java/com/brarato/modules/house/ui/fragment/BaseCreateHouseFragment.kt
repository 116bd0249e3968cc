/*
 * Shared shell for each step of house creation: it inflates a title bar, a form list and a next
 * button, builds a Form on that list, and guards both close and back with a confirmation dialog.
 * Subclasses fill the form in onViewCreated after calling super. They adjust the bar and button
 * through the two hooks and handle the next button in onNext.
 */
package com.brarato.modules.house.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.form.helper.Form
import com.brarato.ui.base.BaseMyFragment

abstract class BaseCreateHouseFragment : BaseMyFragment() {

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)
    }

    /**
     * Lazy, so the Form is built on first use. In the subclasses that is in onViewCreated after
     * super, when the view and its recyclerView already exist.
     */
    protected val form by lazy { Form(context, view?.findViewById(R.id.recyclerView)) }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The close action asks for confirmation because leaving discards everything entered, then
        // calls finish on context instead of only popping this step.
        val rightAction = object : TitleBar.TextAction("关闭") {
            override fun performAction(view: View) {
                TipDialog(requireActivity()).show("提醒", "关闭会导致当前填写的所有内容丢失") {
                    context.finish()
                }
            }
        }
        requireView().findViewById<TitleBar>(R.id.titleBar)
            .setTitle("")
            .setTitleColor(Color.BLACK)
            .addAction(rightAction)
            .setLeftImageResource(R.drawable.icon_black_back)
            .setLeftClickListener {
                // Back also confirms, but it only pops this fragment and returns to the previous
                // step.
                TipDialog(requireActivity()).show("提醒", "关闭会导致当前填写的所有内容丢失") {
                    pop()
                }
            }
        // 关闭按钮使用主题色
        (requireView().findViewById<TitleBar>(R.id.titleBar).getViewByAction(rightAction) as TextView)
            .setTextColor(ThemeCache.getPrimary())
        // The hooks run after the defaults above, so subclasses can override them, for example by
        // hiding the back button or removing the close action.
        setTitleBar(requireView().findViewById(R.id.titleBar))
        setNextButton(requireView().findViewById(R.id.btn_next))
        requireView().findViewById<Button>(R.id.btn_next)
            .setOnClickListener {
                onNext()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the form together with the view it was built on.
        form.onDestroy()
    }

    protected abstract fun setTitleBar(titleBar: TitleBar)

    /**
     * By default the button stays as laid out; steps override this to change its label.
     */
    protected open fun setNextButton(btnNext: Button) {

    }

    protected abstract fun onNext()
}
