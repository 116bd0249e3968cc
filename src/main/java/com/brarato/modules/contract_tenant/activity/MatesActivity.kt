/*
 * Shows and edits the co-residents of a contract, passed in as a FlatMateInfo extra, and returns
 * the edited list to the caller. onCreate fills the adapter from that list, sets up the check-in
 * switch and wires row editing. The add menu item and each row's modify action open
 * MatesEditActivity, and its results add, replace or remove rows. The adapter's data is the shared
 * state: onSave serializes it to JSON under "FmSign", adds checkInType 1 or 0 from the switch,
 * returns RESULT_OK and finishes.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.selector
import com.brarato.base.utils.shape
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.findColor
import com.brarato.ext.fillArgs
import com.brarato.ext.getInt
import com.brarato.ext.push
import com.brarato.form.adapter.FormDecoration
import com.brarato.modules.contract_tenant.adapter.MateAdapter
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.FmSign
import kotlinx.android.synthetic.main.activity_mate_list.*

/**
 * 入住人管理
 */
class MatesActivity : BaseActivity() {

    // Read lazily from the launching intent, so a missing or wrong-typed extra only throws on
    // first use, in initData.
    private val mate by lazy { intent.getSerializableExtra("mate") as FlatMateInfo }
    private val contractType by lazy { intent.getInt("contractType") }
    private val adapter = MateAdapter()
    // When non-null and the switch is on, this entry occupies adapter position 0, and the switch
    // listener and onSave both rely on that slot.
    private var tenant: FmSign? = null

    override fun buildView(): Int {
        return R.layout.activity_mate_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("入住人")
        initData()
        initSwitcher()
        adapter.setOnModifyListener(::onEdit)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(FormDecoration())
        saveBtn.setOnClickListener { onSave() }
    }

    private fun initData() {
        val mates = ArrayList<FmSign>()
        // With checkInType 1 the tenant goes first, ahead of the list's own entries; a null
        // fmSignList adds nothing more.
        if (mate.checkInType == 1) {
            tenant?.let {  mates.add(it) }
        }
        mates.addAll(mate.fmSignList ?: listOf())
        adapter.setNewData(mates)
    }

    private fun initSwitcher() {
        val primary = ThemeCache.getPrimary()
        val background = findColor(R.color.background)
        // The thumb's first shape uses the primary colour and its second the background colour;
        // the track below uses the reverse order.
        switcher.thumbDrawable = selector(
                shape {
                    shape = GradientDrawable.OVAL
                    setColor(primary)
                },
                shape {
                    shape = GradientDrawable.OVAL
                    setColor(background)
                })
        switcher.trackDrawable = selector(
                shape { setColor(background) },
                shape { setColor(primary) })
        // Set before any listener is attached, so this initial state adds or removes no rows.
        switcher.isChecked = mate.checkInType == 1
        if (tenant != null) {
            // The listener is only attached when tenant is non-null; otherwise toggling only
            // changes the checkInType sent on save.
            switcher.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    adapter.addData(0, tenant!!)
                } else {
                    adapter.remove(0)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add_text, menu)
        return true
    }

    // Any selected item opens the add screen, since the item id is not checked.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        createNewMate()
        return true
    }

    private fun createNewMate() {
        // true marks a new entry; only RESULT_OK with data appends the returned FmSign, and
        // anything else leaves the list unchanged.
        MatesEditActivity.start(this, true, FmSign(), contractType) { resultCode: Int, data: Intent? ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                val changed = data.getSerializableExtra("mate") as FmSign
                adapter.addData(changed)
            }
        }
    }

    private fun onEdit(position: Int, item: FmSign) {
        MatesEditActivity.start(this, false, item, contractType) { resultCode: Int, data: Intent? ->
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val changed = data.getSerializableExtra("mate") as FmSign
                    adapter.setData(position, changed)
                } else {
                    adapter.remove(position)
                }
            }
        }
    }

    private fun onSave() {
        val mates = adapter.data
        // Drops the tenant from slot 0, so only the other residents are written to the JSON and
        // the switch state travels as checkInType.
        if (tenant != null && switcher.isChecked) {
            mates.removeAt(0)
        }
        val gson = Gson()
        val json = gson.toJson(mates)
        val data = Intent()
        data.putExtra("FmSign", json)
        data.putExtra("checkInType", if (switcher.isChecked) 1 else 0)
        setResult(Activity.RESULT_OK, data)
        showMsg("保存成功")
        finish()
    }

    companion object {

        /**
         * Passes the mate and contractType extras that the lazy fields read; the callback receives
         * the result code and Intent set in onSave.
         */
        fun start(context: Context, mate: FlatMateInfo, contractType: Int, callback: (resultCode: Int, data: Intent?) -> Unit) {
            context.push(Intent(context, MatesActivity::class.java).fillArgs(
                    "mate" to mate,
                    "contractType" to contractType
            ), callback)
        }

    }

}
