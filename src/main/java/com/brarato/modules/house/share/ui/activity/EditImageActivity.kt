/*
 * Lets the user pick images from URLs passed in the intent and returns the chosen ones to the
 * caller. onCreate reads the limit and the URLs, fills images, and then builds the grid adapter
 * from that list. onConfirm reads the selection state back from the adapter and finishes with
 * RESULT_OK.
 */
package com.brarato.modules.house.share.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.RichText
import com.brarato.ext.colour
import com.brarato.ext.dark
import com.brarato.modules.house.share.service.entity.ImageSelectBean
import com.brarato.modules.house.share.ui.adapter.EditShareImageAdapter

class EditImageActivity : BaseActivity() {
    private lateinit var adapter: EditShareImageAdapter
    private val images = arrayListOf<ImageSelectBean>()
    /**
     * Upper limit shown in the title and given to the adapter; it is 1 when the caller passes no
     * imageSize extra.
     */
    private var limitSize = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("选择图片")

        limitSize = intent.getIntExtra("imageSize",1)
        val initImages = intent.getStringArrayListExtra("images")

        // For example, imageSize 3 gives a title of 请选择, then 1-3张 in red, then 图片.
        val red = Color.parseColor("#D72D3C")
        findViewById<TextView>(R.id.txt_title).text = RichText(
            "请选择".dark,
            colour("1-${limitSize}张", red),
            "图片".dark
        )

        // A missing images extra leaves the list empty, so the grid shows nothing.
        initImages?.let {
            images.addAll(it.map { ImageSelectBean(it) })
        }

        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            onConfirm()
        }

        // This must run after images is filled, because the adapter is built from that list; it
        // also sets the lateinit adapter that onConfirm reads.
        initRecyclerView()

    }

    private fun onConfirm() {
        // Only selected items are returned, ordered by OnConfirmComparator rather than by grid
        // position, and reduced to their image strings.
        val selectImages = adapter.data.filter {
            it.isSelected
        }.sortedWith(OnConfirmComparator()).map {
            it.image
        }.toList()

        // The caller reads the list under the imageUrl key; an empty selection still returns
        // RESULT_OK with an empty list.
        setResult(RESULT_OK, Intent().apply {
            putExtras(
                bundleOf("imageUrl" to selectImages)
            )
        })
        finish()
    }

    override fun buildView(): Int {
        return R.layout.activity_edit_share_image
    }

    private fun initRecyclerView() {
        // Four columns, scrolling vertically.
        val layoutManager = GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        adapter = EditShareImageAdapter(images, limitSize)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
