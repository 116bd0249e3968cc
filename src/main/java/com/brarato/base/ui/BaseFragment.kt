/*
 * Base fragment that keeps its host Activity, builds its view from the overridable buildView() and
 * tints views tagged for the theme color once that view exists. It is a main-thread coroutine
 * scope whose running work is cancelled each time the view is destroyed.
 */
package com.brarato.base.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.trello.rxlifecycle3.components.support.RxFragment
import com.brarato.base.cache.ThemeCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

abstract class BaseFragment : RxFragment(), CoroutineScope by MainScope() {
    /**
     * Set in onAttach; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var context: Activity
        protected set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the fragment is attached with a context that is not an
        // Activity.
        this.context = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return buildView(inflater, container, savedInstanceState)
    }

    protected open fun buildView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With this default the fragment has no view, onViewCreated never runs and nothing is
        // tinted.
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tints only inside the fragment's view, and the root view itself is never checked,
        // because getAllChildViews returns descendants alone.
        setThemeColor(view)
    }

    private fun setThemeColor(view:View) {
        val tintBackgroundViews = getAllChildViews(view)
            .filter { it.tag == "skin:tintBackgroundColor" }
        val textColorViews = getAllChildViews(view)
            .filter { it.tag == "skin:textColor" && it is TextView }

        tintBackgroundViews.forEach {
            if (it is ImageView)
                it.imageTintList = ColorStateList.valueOf(ThemeCache.primary)
            else
                it.backgroundTintList = ColorStateList.valueOf(ThemeCache.primary)
        }

        textColorViews.forEach {
            (it as? TextView)?.setTextColor(ThemeCache.primary)
        }
    }

    private fun getAllChildViews(view: View): MutableList<View> {
        val allChildren = mutableListOf<View>()
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                allChildren.add(childView)

                allChildren.addAll(getAllChildViews(childView))
            }
        }
        return allChildren
    }

    override fun onDestroyView() {
        // Running coroutines end with the view, not the fragment. The scope itself stays active,
        // so a recreated view can launch new coroutines.
        coroutineContext.cancelChildren()
        super.onDestroyView()
    }
}
