/*
 * Shows a search box in a dialog window pinned just under a toolbar or title bar, and reports
 * debounced text changes back to the caller. A newInstance factory stores the bar's height and the
 * hint in the arguments and installs onTextChange, which swaps the bar's search icon and forwards
 * changed text to the caller's action. onCreateView inflates the field, wires its text and
 * editor-action streams, then positions the window using topHeight. The last text is kept in
 * searchContent so a recreated view restores it, and show lets only one instance exist under a
 * fixed tag.
 */
package com.brarato.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jakewharton.rxbinding2.widget.RxTextView
import com.brarato.R
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.rxbinding.RxTextViewUtils
import com.brarato.base.widget.TitleBar
import com.brarato.ext.setOnIconClickEmpty
import com.brarato.ext.setTintDrawable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SearchDialogFragment : DialogFragment() {
    companion object {

        /**
         * The bar's height is read here, so the bar must already be laid out; an unmeasured
         * toolbar gives a topHeight of 0 and the dialog sits at the top of the window.
         */
        fun newInstance(toolbar: Toolbar, menuItem: MenuItem, s: String? = null, action: (content: String) -> Unit) = SearchDialogFragment().apply {
            var info = ""
            this.arguments = bundleOf("topHeight" to toolbar.height, "hintText" to s)
            // The icon is updated on every emission, but info filters repeats so action runs only
            // when the text differs from the last value passed on; because info starts empty, a
            // first empty emission never reaches action.
            this.onTextChange = { content ->
                this.context?.let {
                    (if (content.isEmpty())
                        ContextCompat.getDrawable(it, R.drawable.icon_navbars_search)
                    else
                        ContextCompat.getDrawable(it, R.drawable.icon_navbars_search_theme)?.setTintDrawable())
                            ?.let { drawable -> menuItem.icon = drawable }
                }
                if (info != content) {
                    info = content
                    action(content)
                }
            }
        }

        /**
         * Same flow as the toolbar variant, but the icon change goes through the title bar's
         * action.
         */
        fun newInstance(titleBar: TitleBar, searchAction: TitleBar.Action, s: String? = null, action: (content: String) -> Unit) = SearchDialogFragment().apply {
            var info = ""
            this.arguments = bundleOf("topHeight" to titleBar.height, "hintText" to s)
            this.onTextChange = { content ->
                this.context?.let {
                    (if (content.isEmpty())
                        ContextCompat.getDrawable(it, R.drawable.icon_navbars_search)
                    else
                        ContextCompat.getDrawable(it, R.drawable.icon_navbars_search_theme)?.setTintDrawable())
                            ?.let { drawable -> titleBar.setImageViewByAction(searchAction, drawable) }
                }
                if (info != content) {
                    info = content
                    action(content)
                }
            }
        }
    }

    /**
     * Holds the last debounced text; it outlives the view, so a recreated view restores the text
     * and puts the caret at its end.
     */
    private var searchContent: String = ""

    /**
     * Does nothing until onCreateView has set searchView; text set here passes through the same
     * debounced stream as typing.
     */
    fun setText(string: String?) {
        searchView?.setText(string)
    }

    private val hintText by lazy {
        arguments?.getString("hintText") ?: "搜: 小区, 地址, 姓名"
    }

    private var onTextChange: ((content: String) -> Unit)? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.popupwindow_search_below_titlebar, null)
        val searchItem = rootView.findViewById<EditText>(R.id.search)

        searchItem.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            hint = hintText
            setText(searchContent)
            setSelection(searchContent.length)
        }.also {
            searchItem.setOnIconClickEmpty()
            it.setCursorThemeColor()

            // Debounce waits for 300 ms without changes, so typing a, b and c within that window
            // emits only "abc", once. observeOn brings the value back to the main thread, which
            // the icon update in onTextChange needs.
            RxTextViewUtils.afterTextChange(it)
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .map { it.toString() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        searchContent = it
                        onTextChange?.invoke(it)
                    }, {
                        it.printStackTrace()
                    })

            // Only the keyboard's search key closes the dialog; other editor actions are ignored.
            RxTextView.editorActionEvents(it).subscribe({
                if (it.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                    dialog?.dismiss()
                }
            }, {
                it.printStackTrace()
            })
        }

        searchView = searchItem

        dialog?.window?.apply {

            //弹出时显示软键盘
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            setContentView(R.layout.popupwindow_search_below_titlebar)
            setBackgroundDrawableResource(android.R.color.transparent)
            decorView.setPadding(0, 0, 0, 0)

            // Gravity TOP with a y offset of topHeight places the window's top edge just below the
            // bar, for example 168 px down for a 168 px toolbar, at full width and as tall as its
            // content.
            attributes = attributes?.apply {
                y = topHeight
                gravity = Gravity.TOP
                width = ViewGroup.LayoutParams.MATCH_PARENT

                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        return rootView
    }

    /**
     * Falls back to 0 when there are no arguments, and getInt also returns 0 when the key is
     * absent.
     */
    private val topHeight: Int by lazy { arguments?.getInt("topHeight") ?: 0 }

    fun show(manager: FragmentManager) {
        show(manager, "searchDialog")
    }

    private var searchView: EditText? = null

    /**
     * The tag argument is ignored; checking isAdded and any fragment already under "searchDialog"
     * keeps repeated calls from stacking a second dialog.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (!isAdded && manager.findFragmentByTag("searchDialog") == null) {
            super.show(manager, "searchDialog")
        }
    }

}
