package com.brarato.modules.usercenter.ui

import android.os.Bundle
import android.widget.TextView

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.aboutService
import com.brarato.ext.checkPrivacy
import com.brarato.ext.market
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.ui.form.ItemCheckElement
import com.brarato.ui.form.ItemVersionElement
import com.brarato.utils.VersionChecker

class MineAboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbarTitle = getString(R.string.title_about_us)
        setToolbar(toolbarTitle)
        val tvCopyRight = findViewById<TextView>(R.id.tv_copyright)
        // Copyright line is only shown for the "Brarato" build flavor
        tvCopyRight.setVisible("Yiguanjia" == "Brarato")
        initForm()
    }

    /**
     * lazy delays the recyclerView lookup until initForm first touches form, which happens after
     * super.onCreate has run.
     */
    private val form by lazy {
        Form(context, findViewById(R.id.recyclerView))
    }

    private fun initForm() {
        val list = mutableListOf<Element<*>>()

        // The version text is a fixed string, not read from the build configuration.
        list.add(
            ItemVersionElement.createInstance()
                .setValue("版本 v 8.4.1 (Build 8989)")
                .setDecoration(false)
        )


        list.add(
            ItemCheckElement
                .createInstance()
                .setTitle("去评分")
                .onClick { _ ->
                    market()
                }
        )


        list.add(
            ItemCheckElement
                .createInstance()
                .setTitle("服务条款")
                .onClick { _ ->
                    aboutService(getString(R.string.app_name))
                }
        )

        list.add(
            ItemCheckElement
                .createInstance()
                .setTitle("隐私策略")
                .onClick {
                    checkPrivacy(getString(R.string.app_name))
                }
        )

        list.add(
            ItemCheckElement
                .createInstance()
                .setTitle("版本升级")
                .setDecoration(false)
                .onClick {
                    VersionChecker(this).checkUpdate(true)
                }
        )

        // The whole list is handed over in one call, in the order the rows were added.
        form.replaceElements(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the form that onCreate created through initForm.
        form.onDestroy()
    }


    override fun buildView(): Int {
        return R.layout.activity_mine_about
    }
}
