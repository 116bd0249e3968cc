/*
 * Lays out three text cells in one horizontal LinearLayout row: title, a middle text and value, in
 * that order. Chained setters store padding, background, text colour, per-cell weights and
 * gravity. convert applies all of them to the row's children on each binding.
 */
package com.brarato.ui.form

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element

class TextThreeElement(tag: String = "") : Element<String>(tag) {

    private var midTxt: String? = null
    private var paddingTop = 0
    private var paddingBottom = 0
    private var paddingStart = 16
    private var paddingEnd = 16
    private var backgroundRes = R.color.white
    /**
     * Both arrays hold one entry per child view, indexed by that child's position in the row.
     */
    private var weights: Array<Float?> = arrayOf(1f, 1f, 1f)
    private var gravity: Array<Int?> = arrayOf(Gravity.START, Gravity.START, Gravity.START)
    private var textColor = R.color.fontDark

    init {
        layoutId = R.layout.form_text_three_element
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val itemView = helper.itemView as LinearLayout
        itemView.setBackgroundResource(backgroundRes)
        // Padding is stored in dp and converted here. The default is 16 dp on each side and none
        // above or below.
        itemView.setPadding(paddingStart.getDp(), paddingTop.getDp(), paddingEnd.getDp(), paddingBottom.getDp())

        // Entry i becomes the text of child i.
        val countList = arrayOf(title, midTxt, value)

        val childCount = itemView.childCount
        // Every child must be a TextView with LinearLayout params. There can be at most three,
        // because the arrays have three entries.
        if (childCount > 0) {
            repeat(childCount) {
                val tv = itemView.getChildAt(it) as TextView
                // Visibility of all three cells follows title alone. An empty or null title hides
                // every cell, even when midTxt or value is set.
                tv.setVisible(!title.isNullOrEmpty())
                tv.setTxtColor(textColor)
                tv.setWeight(weights[it]!!)
                tv.gravity = gravity[it]!!
                tv.text = countList[it]
            }
        }
    }

    /**
     * Assigning layoutParams back makes the view apply the new weight.
     */
    private fun TextView.setWeight(weight: Float) {
        val lp = layoutParams as LinearLayout.LayoutParams
        lp.weight = weight
        layoutParams = lp
    }

    fun setTextColor(textColor: Int): TextThreeElement {
        this.textColor = textColor
        return this
    }

    fun padding(paddingStart: Int, paddingTop: Int, paddingEnd: Int, paddingBottom: Int): TextThreeElement {
        this.paddingStart = paddingStart
        this.paddingTop = paddingTop
        this.paddingEnd = paddingEnd
        this.paddingBottom = paddingBottom
        return this
    }

    fun setText(text1: String, text2: String, text3: String): TextThreeElement {
        this.title = text1
        this.midTxt = text2
        this.value = text3
        return this
    }

    fun setWeight(weight1: Float, weight2: Float, weight3: Float): TextThreeElement {
        this.weights = arrayOf(weight1, weight2, weight3)
        return this
    }


    fun setGravity(gravity1: Int, gravity2: Int, gravity3: Int): TextThreeElement {
        this.gravity = arrayOf(gravity1, gravity2, gravity3)
        return this
    }

    /**
     * Unlike the other setters, which only store values for the next convert, this one also calls
     * reload.
     */
    fun setMidText(midTxt: String): TextThreeElement {
        this.midTxt = midTxt
        this.reload()
        return this
    }

    fun setBackground(backgroundRes: Int): TextThreeElement {
        this.backgroundRes = backgroundRes
        return this
    }

}
