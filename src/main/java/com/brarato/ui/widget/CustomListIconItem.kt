/*
 * Builds a list row with an optional left icon, a title and subtitle on each side, a message
 * count, a right arrow and a bottom divider. init inflates the layout, binds the child views and
 * applies the XML attributes. Afterward the public TextViews and the leftIcon and rightArrow
 * getters let callers change the content. The companion builds a row in code with null attrs, so
 * every attribute takes its default before the texts are set, and it supplies LinearLayout params.
 * withMargin and withRightArrow return this so they can be chained.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.ext.setVisible

class CustomListIconItem constructor(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private val imgLeftIcon: ImageView
    val txtTitle: TextView
    val txtSubTitle: TextView
    private val txtMsgCount: TextView
    private val imgArrowRight: ImageView
    val txtTitleRight: TextView
    val txtSubTitleRight: TextView
    private val vStrokeLine: View
    val leftIcon: ImageView
        get() = imgLeftIcon

    val rightArrow: ImageView
        get() = imgArrowRight

    init {

        val rootView = LayoutInflater.from(context).inflate(R.layout.custom_list_icon_item, this, true)

        imgLeftIcon = rootView.findViewById(R.id.img_left_icon)
        txtTitle = rootView.findViewById(R.id.txt_title)
        txtSubTitle = rootView.findViewById(R.id.txt_sub_title)

        txtMsgCount = rootView.findViewById(R.id.tx_msg_count)
        imgArrowRight = rootView.findViewById(R.id.img_right_icon)
        txtTitleRight = rootView.findViewById(R.id.txt_title_right)
        txtSubTitleRight = rootView.findViewById(R.id.txt_sub_title_right)
        vStrokeLine = rootView.findViewById(R.id.v_stroke_line)

        // When attrs is null, as it is from the companion factory, every read below returns its
        // default. The left icon, arrow and border are then hidden and the texts are null.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomListIconItem)
        setBackgroundResource(R.color.white)

        // The drawable is replaced only when show_image is true. Otherwise the icon view is
        // hidden, whatever image the layout gives it.
        val leftIcon = ta.getResourceId(R.styleable.CustomListIconItem_image, R.drawable.ic_right)
        val showLeftIcon = ta.getBoolean(R.styleable.CustomListIconItem_show_image, false)
        imgLeftIcon.setVisible(showLeftIcon)
        if (leftIcon != -1 && showLeftIcon) {
            imgLeftIcon.setImageDrawable(ContextCompat.getDrawable(context, leftIcon))
        }
        txtTitle.text = ta.getString(R.styleable.CustomListIconItem_title)
        txtSubTitle.text = ta.getString(R.styleable.CustomListIconItem_sub_title)
        txtTitleRight.text = ta.getString(R.styleable.CustomListIconItem_title_right)
        txtSubTitleRight.text = ta.getString(R.styleable.CustomListIconItem_sub_title_right)


        // The count text is filled only when showMsgCount is set. This method never changes
        // txtMsgCount's visibility, so the layout decides whether the count view shows.
        if (ta.getBoolean(R.styleable.CustomListIconItem_showMsgCount, false)) {
            txtMsgCount.text = ta.getString(R.styleable.CustomListIconItem_msgCount)
        }

        // The arrow always uses ic_right; show_arrow only decides its visibility.
        imgArrowRight.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_right))
        val showArrow = ta.getBoolean(R.styleable.CustomListIconItem_show_arrow, false)
        imgArrowRight.setVisible(showArrow)

        isShowBottomBorder(ta.getBoolean(R.styleable.CustomListIconItem_show_border, false))
        ta.recycle()
    }

    fun isShowBottomBorder(isShowBottomBorder: Boolean) {
        vStrokeLine.setVisible(isShowBottomBorder)
    }

    /**
     * Replaces any existing layoutParams with RelativeLayout params of full width and 80dp height,
     * with 20dp left and right margins. For a LinearLayout parent use withLinearMargin20 instead.
     */
    fun withMargin(): CustomListIconItem {
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80.dp).apply {
            setMargins(20.dp, 0, 20.dp, 0)
        }
        return this
    }

    /**
     * Only ever shows the arrow; hiding it again needs rightArrow's own visibility.
     */
    fun withRightArrow(): CustomListIconItem {
        imgArrowRight.setVisible(true)
        return this
    }

    companion object {

        fun createCustomIconListItem(context: Context,
                                     title: String,
                                     subTitle: String,
                                     titleRight: String,
                                     subTitleRight: String,
                                     isShowBottomBorder: Boolean): CustomListIconItem {
            // Null attrs leaves the left icon, arrow and message count hidden or empty. Only the
            // texts and the border are set below.
            val customListItem = CustomListIconItem(context, null)
            customListItem.txtTitle.text = title;
            customListItem.txtSubTitle.text = subTitle;
            customListItem.txtTitleRight.text = titleRight;
            customListItem.txtSubTitleRight.text = subTitleRight;
            customListItem.isShowBottomBorder(isShowBottomBorder)
            return customListItem
        }

        /**
         * Each call returns a new params object, so one row's margins never affect another's.
         */
        fun withLinearMargin20(): LinearLayout.LayoutParams {
            return LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    80.dp).apply {
                setMargins(20.dp, 0, 20.dp, 0)
            }
        }

    }
}
