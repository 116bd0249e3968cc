/*
 * Binds meter-reading rows in a RecyclerView and drives a custom keyboard that moves focus between
 * each row's previous-reading (preEdt) and current-reading (nowEdt) fields. convert styles and
 * fills a row and wires focus and click listeners; focus gain runs initKeyboard, which attaches a
 * TextWatcher that writes typed values back into the MeterRecorderInfo and registers up, down,
 * push and hide callbacks on KeyboardDeviceHelper. Up and down navigation skips rows whose inputs
 * are hidden, scrolls, then focuses the target field after a 100 ms delay. Losing focus formats
 * the value and runs test, which records positions whose current reading is below the previous one
 * in warnList so convert can redraw the warning border on rebind. setKeyboardDeviceHelper must be
 * called before any keyboard action has effect, and mContext must be a LifecycleProvider for
 * readLogs.
 */
package com.brarato.modules.meter.ui.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.toast
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.formatAllNum
import com.brarato.ext.setTintDrawable
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.util.KeyboardDeviceHelper
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.ui.widget.EndCursorEditText
import com.brarato.utils.DecimalFilter
import java.util.Date

/**
 * Each row shows one MeterRecorderInfo from data; navigation and focus code index data and
 * recyclerView by layout position.
 */
class MeterCheckListAdapter : BaseQuickAdapter<MeterRecorderInfo, BaseViewHolder>(R.layout.item_meter_recorder_list) {

    /**自定义键盘 */
    private var keyboardHelper: KeyboardDeviceHelper? = null

    /**是否自动向下按顺序切换位置(无校验) */
    private var mAutoNext = false

    /**焦点背景 */
    private val shapeThemeDrawable: GradientDrawable by lazy {
        // Focused border: theme color with a 1f stroke; it is paired with shapeNormalDrawable
        // through getSelectedDrawable keyed on state_focused.
        ResourceUtil.createShapeDrawable(cornerRadius = 4f, strokeWidth = 1f, strokeColor = ThemeCache.primary)
    }

    private val shapeNormalDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(cornerRadius = 4f, strokeWidth = 0.5f, strokeColor = findColor(R.color.strokeLine))
    }

    /**
     * Alert-colored border that test and convert put on nowEdt while its position is in warnList.
     */
    private val shapeWarnDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(cornerRadius = 4f, strokeWidth = 1f, strokeColor = findColor(R.color.alert))
    }

    /**
     * Lazily tinted once and then reused for every row whose existCurrentMonth is 1.
     */
    private val meterTodoDrawable: Drawable? by lazy {
        mContext.getDrawable(R.drawable.ic_read_meter_todo)?.setTintDrawable()
    }

    /**本次读数左侧小于上次读数时候高亮展示的列表 */
    private val warnList = ArrayList<Int>()

    /**
     * Until this is called, keyboardHelper is null and every keyboardHelper?. call in initKeyboard
     * and the TextWatcher does nothing.
     */
    fun setKeyboardDeviceHelper(keyboardHelper: KeyboardDeviceHelper) {
        this.keyboardHelper = keyboardHelper
    }

    override fun convert(helper: BaseViewHolder, item: MeterRecorderInfo) {

        //判断是否隐藏输入框
        val isDisableEdtHidden = hideEditText(item)

        //属性标题
        val attributeTitle = when (item.bizType) {
            // bizType 1 shows only the room; for bizType 2 with commonType 1 the title is the room
            // plus "-公区", and otherwise the room plus "-" plus serialNum, or nothing after the
            // dash when serialNum is null.
            1 -> item.room
            2 -> "${item.room}-${if (item.commonType == 1) "公区" else item.serialNum ?: ""}"
            else -> "${item.floor}-${item.room}"
        }

        //设置输入框样式
        helper.itemView.findViewById<EndCursorEditText>(R.id.preEdt).also {
            it.setCursorThemeColor()
            it.showSoftInputOnFocus = false
            it.filters = arrayOf(DecimalFilter(6, 2))
            it.gravity = Gravity.CENTER
            it.setPadding(0, 0, 0, 0)
            // preEdt is editable only when parameter is 0; otherwise it is left-aligned on a
            // transparent background so it reads as plain text.
            it.isEnabled = item.parameter == 0
            if (!it.isEnabled) {
                it.gravity = Gravity.START or Gravity.CENTER
                it.setBackgroundColor(findColor(R.color.transparent))
            } else
                it.background = ResourceUtil.getSelectedDrawable(shapeThemeDrawable, shapeNormalDrawable, android.R.attr.state_focused)
        }

        helper.itemView.findViewById<EndCursorEditText>(R.id.nowEdt).also {
            it.setCursorThemeColor()
            it.showSoftInputOnFocus = false
            it.filters = arrayOf(DecimalFilter(6, 2))
            // A stored current reading is centered; an empty field is left-aligned with 20dp
            // padding.
            if (item.inputScale > 0f) {
                it.gravity = Gravity.CENTER
                it.setPadding(0, 0, 0, 0)
            } else {
                it.gravity = Gravity.START or Gravity.CENTER
                it.setPadding(20.getDp(), 0, 0, 0)
            }

            // Views are recycled, so the warning border is recomputed from warnList on every bind
            // rather than kept on the view.
            if (warnList.contains(helper.layoutPosition))
                it.background = shapeWarnDrawable
            else
                it.background = ResourceUtil.getSelectedDrawable(shapeThemeDrawable, shapeNormalDrawable, android.R.attr.state_focused)
        }

        //设置点击事件
        val preEditText = helper.itemView.findViewById<EditText>(R.id.preEdt)
        val nowEditText = helper.itemView.findViewById<EditText>(R.id.nowEdt)
        // Listeners are rebound on each bind so that their captured position matches the row the
        // recycled view now shows.
        setOnTouch(preEditText, nowEditText, helper.layoutPosition)

        helper
                .setText(R.id.roomTxt, attributeTitle)
                .setText(com.brarato.yiguanjia.R.id.addressTxt, "${item.building ?: "-"}号${item.cell ?: "-"}单元")
                .setText(com.brarato.yiguanjia.R.id.preEdt, item.currScale.formatAllNum())
                .setText(com.brarato.yiguanjia.R.id.nowEdt, item.inputScale.takeIf { it != 0f }?.formatAllNum() ?: "")
                .setText(com.brarato.yiguanjia.R.id.tipTxt, if (item.deliveryStatus == 2) "物业交割后可抄表，请前往网页端交割"
                else "预付费模式不支持抄表")
                .setVisible(com.brarato.yiguanjia.R.id.tipTxt, isDisableEdtHidden)
                .setVisible(R.id.doubleEdt, !isDisableEdtHidden)
                .setGone(com.brarato.yiguanjia.R.id.addressTxt, item.bizType != 3)
                .setImageDrawable(R.id.tagImg,
                        if (isDisableEdtHidden) {
                            mContext.getDrawable(R.drawable.ic_read_meter_disable)
                        } else {
                            // existCurrentMonth 1 selects the to-do icon; any other value selects
                            // the done icon.
                            val notReadThisMonth = item.existCurrentMonth == 1
                            if (notReadThisMonth) meterTodoDrawable else mContext.getDrawable(R.drawable.ic_read_meter_done)
                        })

        // A changeWithoutCheck call therefore suppresses validation only until the next row is
        // bound.
        mAutoNext = false
    }

    private fun setOnTouch(preEditText: EditText, nowEditText: EditText, position: Int) {
        // Both fields get the same listeners; the pre/now pair is passed along so the handlers can
        // tell which side fired.
        setOnTouch(preEditText, preEditText, nowEditText, position)
        setOnTouch(nowEditText, preEditText, nowEditText, position)
    }

    private fun setOnTouch(editText: EditText, preEditText: EditText, nowEditText: EditText, position: Int) {
        // A click on a field that already has focus does not fire the focus listener, so this path
        // reopens the keyboard without stripping trailing zeros.
        editText.setOnClickListener {
            initKeyboard(editText, position)
        }

        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                initKeyboard(editText, position, true)
            } else {
                // The watcher is detached first so that the formatting setText below does not
                // write back into the item a second time.
                removeTag(editText)
                formatUnFocusValue(editText, preEditText)

                // The size check guards against a position that is stale after data shrank;
                // mAutoNext skips the less-than-previous check during automatic moves.
                if (data.size > position && !mAutoNext) {
                    test(preEditText, nowEditText, position)
                }
            }

            // The whole row is tinted with the alert color at alpha 10 while a field has focus and
            // set back to opaque white when focus leaves; mutate keeps the alpha change off other
            // views that share the drawable.
            getViewByPosition(position, com.brarato.yiguanjia.R.id.whole)?.let {
                it.setBackgroundColor(findColor(if (hasFocus) R.color.alert else R.color.white))
                it.background.mutate().alpha = if (hasFocus) 10 else 255
            }
        }
    }

    /**
     * 格式化失去焦点的输入框值
     */
    private fun formatUnFocusValue(editText: EditText, preEditText: EditText) {
        // Only an empty previous-reading field becomes "0.00"; an empty current field stays empty,
        // so inputScale remains 0.
        if (editText == preEditText && editText.text.toString().isEmpty()) {
            editText.setText("0.00")
            editText.gravity = Gravity.CENTER
            editText.setPadding(0, 0, 0, 0)
        } else {
            // Text that does not parse as a float is left as typed.
            val value = editText.text.toString().toFloatOrNull()
            value?.let {
                editText.setText(it.formatAllNum())
            }
        }
    }

    private fun initKeyboard(editText: EditText, position: Int, isFocus: Boolean = false) {
        // The row must be bound and visible; if either field of the row cannot be found, nothing
        // happens.
        val item = data[position]

        val preEditText = getViewByPosition(position, com.brarato.yiguanjia.R.id.preEdt) as? EditText
        val nowEditText = getViewByPosition(position, com.brarato.yiguanjia.R.id.nowEdt) as? EditText

        if (preEditText == null || nowEditText == null) return

        editText.background = ResourceUtil.getSelectedDrawable(shapeThemeDrawable, shapeNormalDrawable, android.R.attr.state_focused)
        editFocus(editText, position)
        // The watcher is attached before the trimming setText below, so the trimmed value is
        // written straight back into currScale or inputScale.
        addTag(editText, item, editText == preEditText)

        keyboardHelper?.setOnKeyChange(editText)

        //点击得到焦点时，如果结尾为 .00格式，将.00去掉
        if (isFocus) {
            var text = editText.text.toString()

            // Example: "12.00" becomes "12" and "12.50" becomes "12.5", while "12.35" is left as
            // is.
            text = when {
                text.endsWith(".00") -> {
                    text.substring(0, text.length - 3)
                }
                text.endsWith(".10") || text.endsWith(".20") || text.endsWith(".30") || text.endsWith(".40") ||
                        text.endsWith(".50") || text.endsWith(".60") || text.endsWith(".70") || text.endsWith(".80") ||
                        text.endsWith(".90") -> {
                    text.substring(0, text.length - 1)
                }
                else -> text
            }

            // setText fires the watcher, which also passes the new text to
            // keyboardHelper.setInputValue.
            editText.setText(text)
        }

        // Each focus replaces the keyboard callbacks, so they always refer to this row's fields
        // and position.
        keyboardHelper?.apply {
            setInputValue(editText.text.toString())
            setKeyIcon(mContext.getDrawable(
                    if (item.inteligentFlag == 1) R.drawable.ic_keyboard_zhi_avail else R.drawable.ic_keyboard_zhi)
            )
            setOnMoveUpListener {
                // From preEdt, up goes to the row above; from nowEdt on a row where parameter is 1
                // (left field disabled), it also goes up except on row 0; otherwise focus moves to
                // the left field of the same row.
                when {
                    editText == preEditText -> smoothMoveToPre(position)
                    editText == nowEditText && item.parameter == 1 && position == 0 -> {
                        //右侧 && 套表 && 第一个条目无需移动
                    }
                    editText == nowEditText && item.parameter == 1 -> smoothMoveToPre(position)
                    else -> editFocus(preEditText)
                }
            }
            // Down from the right field moves to the next row; from the left field it moves to the
            // right field of the same row.
            setOnMoveDownListener {
                when (editText) {
                //当前点击的是右侧时向下移动一行，否则让本行右侧输入框获得焦点
                    nowEditText -> smoothMoveToNext(position)
                    else -> editFocus(nowEditText)
                }
            }
            // Pulling a reading from the device is possible only when inteligentFlag is 1, which
            // also picks the enabled key icon.
            setPushClickListener {
                if (item.inteligentFlag == 1) {
                    readLogs(editText, position)
                }
            }
            // Hiding the keyboard does not clear focus, so the value is formatted and checked
            // here.
            setHiddenListener {
                formatUnFocusValue(editText, preEditText)
                test(preEditText, nowEditText, position)
            }
            showKeyboard()
        }

    }

    private fun addTag(editText: EditText, item: MeterRecorderInfo, isPreEditText: Boolean) {
        // The watcher keeps the item in step with the text: empty text stores 0f, and for the
        // right field it also sets isChanged false.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    if (isPreEditText) item.currScale = 0f
                    else {
                        item.isChanged = false
                        item.inputScale = 0f
                    }
                } else {
                    if (isPreEditText) item.currScale = s.toString().toFloat()
                    else {
                        item.isChanged = true
                        item.inputScale = s.toString().toFloat()
                    }
                }
                keyboardHelper?.setInputValue(s.toString())
            }
        }
        // Any earlier watcher is removed first so that repeated focus on the same recycled view
        // never stacks several writers.
        removeTag(editText)
        editText.addTextChangedListener(watcher)
        // The watcher is kept in the view's tag so that removeTag can find and detach it later.
        editText.tag = watcher
    }

    private fun removeTag(editText: EditText) {
        // Does nothing when the tag holds no TextWatcher.
        val watcher = editText.tag as? TextWatcher ?: return
        editText.removeTextChangedListener(watcher)
    }

    //键盘向上移动
    fun smoothMoveToPre(position: Int) {
        // Recurses upward past rows with hidden inputs; for example from position 3 with row 2
        // hidden it recurses with 2 and lands on row 1 when row 1 is visible.
        val preItemPosition = if (position > 0) position - 1 else 0

        // Row 0 is never skipped; if row 0 is also hidden the checks below do nothing and focus
        // stays where it is.
        if (preItemPosition != 0) {
            if (hideEditText(data[preItemPosition])) {
                smoothMoveToPre(preItemPosition)
                return
            }
        }

        // isNext false makes the delayed focus land on the target row's right field.
        if (position != 0) {
            //确保不超出界限
            if (!hideEditText(data[preItemPosition])) {
                // 滑动到指定位置
                smoothMoveToPosition(preItemPosition, false)
                return
            }
        }

        // Only reached when position is 0 and navigation started on the first row; it refocuses
        // that row.
        if (position == 0) {
            if (!hideEditText(data[position])) {
                smoothMoveToPosition(position, false)
                return
            }
        }
    }

    //键盘向下移动
    fun smoothMoveToNext(position: Int) {
        // Mirrors smoothMoveToPre: it clamps at the last index and recurses past hidden rows,
        // except that the last row is never skipped.
        val nextItemPosition = if (position < data.size - 1) position + 1 else data.size - 1

        if (nextItemPosition != data.size - 1) {
            if (hideEditText(data[nextItemPosition])) {
                smoothMoveToNext(nextItemPosition)
                return
            }
        }

        if (position != data.size - 1) {
            // When the next row's left field is disabled (parameter 1), focus goes to its right
            // field through isNext false.
            if (!hideEditText(data[nextItemPosition]) && data[nextItemPosition].parameter == 1) {
                smoothMoveToPosition(nextItemPosition, false)
                return
            }
        }

        // Otherwise isNext true focuses the next row's left field first.
        if (position != data.size - 1) {
            if (!hideEditText(data[nextItemPosition])) {
                //确保不超出界限
                // 滑动到指定位置
                smoothMoveToPosition(nextItemPosition, true)
                return
            }
        }

        if (position == data.size - 1) {
            // On the last row nextItemPosition equals position, so this refocuses the same row's
            // left field when its parameter is not 1.
            if (!hideEditText(data[position]) && data[nextItemPosition].parameter != 1) {
                smoothMoveToPosition(position, true)
                return
            }
        }
    }

    /**
     * item是否可以显示输入框
     * true 代表item的输入框不可以输入（预付费）
     */
    private fun hideEditText(item: MeterRecorderInfo): Boolean =
            item.deliveryStatus == 2 || item.prePayment == 0

    /**
     * 判断右侧数值是否小于左侧，返回false表示右侧小于左侧，需警示
     */
    private fun test(preEditText: EditText, currEditText: EditText, position: Int): Boolean {
        // Text that does not parse, including empty text, counts as null and never triggers a
        // warning.
        val leftValue = preEditText.text.toString().toFloatOrNull()
        val rightValue = currEditText.text.toString().toFloatOrNull()

        // Example: left 120.5 and right 118 shows a toast, sets the alert border and adds the
        // position; right 121 removes the position and restores the focus border.
        return if (rightValue != null && leftValue != null && rightValue < leftValue) {
            "本次读数不能小于上次读数".toast()

            currEditText.background = shapeWarnDrawable
            if (!warnList.contains(position)) warnList.add(position)
            false
        } else {
            warnList.remove(position)
            currEditText.background = ResourceUtil.getSelectedDrawable(shapeThemeDrawable, shapeNormalDrawable, android.R.attr.state_focused)
            true
        }
    }

    /**
     * 拉取当日智能抄表日志，取最新一次读数赋值
     */
    fun readLogs(editText: EditText, position: Int) {
        // Today's date is formatted once and turned into a full-day window from 00:00:00 to
        // 23:59:59 for the log request.
        val item = data[position]
        val nowDate = Date().format()
        // The response is tied to mContext's lifecycle; the first entry of t.data is taken as the
        // latest reading and written into the field, which lets the attached watcher update the
        // item.
        Net.rxRetrofit.create(MeterRecorderService::class.java)
                .readLogs(item.type, item.meterId, "$nowDate 00:00:00", "$nowDate 23:59:59")
                .enqueue((mContext as LifecycleProvider<*>)) { t ->
                    if (t.data.isEmpty())
                        "未拉取到仪表读数".showError()
                    else
                        editText.setText(t.data[0].readScale.formatAllNum())
                }
    }

    private fun smoothMoveToPosition(position: Int, isNext: Boolean) {
        // Visible range is taken from the first and last attached children in layout-position
        // terms.
        val firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
        var targetHeight = 0

        // 如果position在可视项前面，则直接滑动
        if (position < firstItem) {
            // Targets above the visible range are scrolled into view with smoothScrollToPosition.
            recyclerView.smoothScrollToPosition(position)
        } else if (position <= lastItem) {
            // For a visible target, scrolling by its child's top offset brings that row to the top
            // of the list.
            val smoothIndex = position - firstItem
            if (smoothIndex in 0 until recyclerView.childCount) {
                targetHeight = recyclerView.getChildAt(smoothIndex).top
                recyclerView.smoothScrollBy(0, targetHeight)
            }
        } else {
            //如果要跳转的position为当前屏幕的最后一项之后，则调用smoothScrollToPosition将要跳转的position滚动到可见位置
            recyclerView.smoothScrollToPosition(position)
        }

        // Focus is requested after a delay because the target row may not be laid out yet while
        // scrolling.
        editFocus(position, isNext)
    }

    /**
     * The optional position scrolls first; the move-up path calls this without a position to focus
     * a field in the same row.
     */
    private fun editFocus(editText: EditText, position: Int? = null) {
        if (position != null)
            recyclerView.smoothScrollToPosition(position)

        editText.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    private fun editFocus(position: Int, isNext: Boolean) {
        // After 100 ms the row is looked up again; if it still has no view holder, for example
        // because it is off screen, nothing is focused.
        Handler().postDelayed({
            val holder = recyclerView.findViewHolderForLayoutPosition(position) ?: return@postDelayed

            val preEditText = getViewByPosition(position, com.brarato.yiguanjia.R.id.preEdt) as EditText
            val nowEditText = getViewByPosition(position, com.brarato.yiguanjia.R.id.nowEdt) as EditText

            // isNext true focuses the left field and false the right field.
            val view = if (isNext) preEditText else nowEditText

            // Listeners are rebound here because the holder may be a recycled view that was bound
            // for a different position.
            setOnTouch(preEditText, nowEditText, position)

            view.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
        }, 100)
    }

    /**
     * Sets mAutoNext so that focus loss skips the test check until the next convert resets it.
     */
    fun changeWithoutCheck() {
        mAutoNext = true
    }

    /**
     * Only clears the stored positions; borders already drawn change on the next bind or the next
     * test run.
     */
    fun clearWarnState() {
        warnList.clear()
    }
}
