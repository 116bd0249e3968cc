/*
 * Shows the about screen: a toolbar title, then a Form rendered into recyclerView. The form holds
 * a fixed version row and four tappable rows for rating, terms of service, privacy policy and
 * update checking. Each tappable row carries a Consumer that runs the matching extension or
 * VersionChecker call when tapped. The form is created lazily, and its onDestroy is forwarded when
 * the activity is destroyed.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle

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

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_mine_about.*

class MineAboutActivity : BaseActivity() {

    // Created on first access, which happens in initForm during onCreate, after super.onCreate has
    // run.
    private val form by lazy {
        Form(context, recyclerView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.title_about_us)
        setToolbar(title)


        tv_copyright.setVisible("Yiguanjia" == "Brarato")

        initForm()
    }

    private fun initForm() {
        val list = arrayListOf<Element<*>>()

        list.add(
            ItemVersionElement.createInstance()
                .setValue("版本 v 7.2.0 (Build 7735)")
                .setDecoration(false)
        )

        list.add(
            ItemCheckElement.createInstance()
                .setTitle("去评分")
                .onClick(Consumer {
                    market()
                })
        )

        list.add(
            ItemCheckElement.createInstance()
                .setTitle("服务条款")
                .onClick(Consumer {
                    // The terms row and the privacy row both pass the app_name string resource.
                    aboutService(getString(R.string.app_name))
                })
        )


        list.add(
            ItemCheckElement.createInstance()
                .setTitle("隐私策略")
                .onClick(Consumer {
                    checkPrivacy(getString(R.string.app_name))
                })
        )

        list.add(
            ItemCheckElement.createInstance()
                .setTitle("版本升级")
                .setDecoration(false)
                .onClick(Consumer {
                    // A new VersionChecker is built on each tap.
                    VersionChecker(this).checkUpdate(isCheckMode = true)
                })
        )

        // Rows appear in the order they were added to list.
        form.replaceElements(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        form.onDestroy()
    }

    override fun buildView(): Int = R.layout.activity_mine_about


}
