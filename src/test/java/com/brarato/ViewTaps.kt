package com.brarato

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.form.helper.Form
import org.robolectric.Robolectric

/** Lays a list out at phone size, so its rows exist as views. */
fun RecyclerView.laidOut() = apply {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 2000)
}

/** Every text shown under this view, in order. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** Taps the text shown, as a finger does: the nearest clickable view under it. */
fun View.tap(text: String) {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var view = find(this)!!
    while (!view.isClickable) view = view.parent as View
    view.performClick()
}

/** A form on screen in a plain activity, as the app's screens host theirs. */
class FormScreen {
    val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
    val form = Form(activity, list)

    init {
        activity.setContentView(list)
    }
}
