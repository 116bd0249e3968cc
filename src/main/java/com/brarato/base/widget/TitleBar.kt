/*
 * A toolbar built in code as a RelativeLayout. init adds the left image, the title and the right
 * row, and most setters return the bar so calls can be chained. addAction makes a TextView or an
 * ImageView according to the action's subtype and puts it in the right row. It also records the
 * pairing in actionViews, where getViewByAction and setImageViewByAction look the view up later.
 */
package com.brarato.base.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.brarato.base.utils.ext.dp

/**
 * A 48dp bar: a back image on the left, a centred title and a row of actions on the right.
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    /**
     * performAction receives the view that was tapped in the right row.
     */
    interface Action {
        fun performAction(view: View)
    }

    abstract class TextAction(val text: String) : Action

    abstract class ImageAction(@DrawableRes val drawable: Int) : Action

    private val leftImage = ImageView(context).apply {
        id = View.generateViewId()
        scaleType = ImageView.ScaleType.CENTER
    }

    private val titleTxt = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 17f
        typeface = Typeface.DEFAULT_BOLD
        maxLines = 1
    }

    /**
     * Holds the view now in the centre slot; setCustomCenterTitle removes it before adding the
     * next, so only one centre view is present.
     */
    private var centerView: View = titleTxt

    private val rightLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * The map keeps insertion order. Adding an equal action again points the key at the newer
     * view, while the older view stays in the row.
     */
    private val actionViews = LinkedHashMap<Action, View>()

    init {
        addView(leftImage, LayoutParams(48.dp, 48.dp).apply {
            addRule(ALIGN_PARENT_START)
            addRule(CENTER_VERTICAL)
        })
        // centerParams is a function, so each centre view gets its own LayoutParams object.
        addView(titleTxt, centerParams())
        addView(rightLayout, LayoutParams(LayoutParams.WRAP_CONTENT, 48.dp).apply {
            addRule(ALIGN_PARENT_END)
            addRule(CENTER_VERTICAL)
        })
    }

    /**
     * The view is centred in the whole bar rather than in the space between the side views.
     */
    private fun centerParams() = LayoutParams(LayoutParams.WRAP_CONTENT, 48.dp).apply {
        addRule(CENTER_IN_PARENT)
    }

    fun setTitle(title: String): TitleBar {
        titleTxt.text = title
        return this
    }

    fun setTitleColor(@ColorInt color: Int): TitleBar {
        titleTxt.setTextColor(color)
        return this
    }

    /**
     * Replaces the title text with view in the centre of the bar.
     */
    fun setCustomCenterTitle(view: View) {
        removeView(centerView)
        centerView = view
        addView(view, centerParams())
    }

    fun setLeftImageResource(@DrawableRes resId: Int): TitleBar {
        leftImage.setImageResource(resId)
        return this
    }

    fun setLeftClickListener(listener: OnClickListener): TitleBar {
        leftImage.setOnClickListener(listener)
        return this
    }

    fun setLeftVisible(visible: Boolean): TitleBar {
        leftImage.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Actions are laid out left to right in the order they are added.
     */
    fun addAction(action: Action): TitleBar {
        // An action that is neither a TextAction nor an ImageAction gets an empty View, which
        // still takes clicks.
        val view: View = when (action) {
            is TextAction -> TextView(context).apply {
                text = action.text
                textSize = 15f
                gravity = Gravity.CENTER
                setPadding(12.dp, 0, 12.dp, 0)
            }
            is ImageAction -> ImageView(context).apply {
                setImageResource(action.drawable)
                scaleType = ImageView.ScaleType.CENTER
                // At least 48dp wide, matching the back image's size.
                minimumWidth = 48.dp
            }
            else -> View(context)
        }
        view.setOnClickListener { action.performAction(it) }
        // The view fills the 48dp height of the row, so the full strip can be tapped.
        rightLayout.addView(view, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        actionViews[action] = view
        return this
    }

    fun removeAllActions() {
        rightLayout.removeAllViews()
        // The views and the map are cleared together, so the lookups return nothing for actions
        // that were removed.
        actionViews.clear()
    }

    /**
     * The view made for action by addAction, or null if it was not added.
     */
    fun getViewByAction(action: Action): View? = actionViews[action]

    /**
     * Changes the image of an image action already added.
     */
    fun setImageViewByAction(action: Action, drawable: Drawable) {
        (actionViews[action] as? ImageView)?.setImageDrawable(drawable)
    }
}
