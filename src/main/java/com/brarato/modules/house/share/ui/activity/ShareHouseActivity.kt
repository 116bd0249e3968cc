/*
 * Hosts the poster and link share pages in one container and switches between them from a two-tab
 * title bar. Both fragments receive the activity's intent extras as their arguments.
 * switchFragment builds a transaction that hides the current fragment, adds or shows the target,
 * and records the target as current. Every caller must commit the returned transaction.
 */
package com.brarato.modules.house.share.ui.activity

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.TitleBar
import com.brarato.modules.house.share.ui.fragment.LinkShareFragment
import com.brarato.modules.house.share.ui.fragment.PosterShareFragment
import com.brarato.modules.house.share.ui.widget.setCustomCenterTitle

class ShareHouseActivity : BaseActivity() {
    /**
     * Tracks the visible fragment so the next switch can hide it; it is null before anything is
     * shown.
     */
    private var currentFragment: Fragment? = null;
    private lateinit var posterFragment: PosterShareFragment
    private lateinit var linkFragment: LinkShareFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar()
        // After recreation the fragment manager already holds the fragments under their class-name
        // tags, so they are reused instead of adding duplicates; otherwise new instances are
        // built.
        posterFragment = (supportFragmentManager.findFragmentByTag(PosterShareFragment::class.java.name) as? PosterShareFragment)
            ?: PosterShareFragment().apply { arguments = intent.extras }
        linkFragment = (supportFragmentManager.findFragmentByTag(LinkShareFragment::class.java.name) as? LinkShareFragment)
            ?: LinkShareFragment().apply { arguments = intent.extras }
        // Restores which fragment was visible after recreation so switchFragment can hide it; on a
        // first launch neither fragment is added and this is null.
        currentFragment = listOf(posterFragment, linkFragment).firstOrNull { it.isAdded && !it.isHidden }
        // The poster page is shown on every creation, even after recreation when the link page had
        // been visible.
        switchFragment(posterFragment).commit()

    }


    private fun initTitleBar() {
        findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_black_back)
        findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            finish()
        }
        findViewById<TitleBar>(R.id.titleBar).setCustomCenterTitle(
            setCustomCenterTitle(
                context,
                listOf("海报分享", "链接分享"))
            {
                // Tab 0 opens the poster page; any other index opens the link page.
                index ->
                switchFragment(if (index==0) posterFragment else linkFragment).commit()
            }
        )
    }


    override fun buildView(): Int {
        return R.layout.activity_house_card
    }

    /**
     * Tags each added fragment with its class name, which matches the lookups in onCreate. If the
     * target is already current and added, it is hidden and then shown in the same transaction, so
     * it stays visible.
     */
    private fun switchFragment(targetFragment: Fragment) : FragmentTransaction {
        val transaction = supportFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) {
            currentFragment?.also {
                transaction.hide(it)
            }
            transaction.add(R.id.frameLayout, targetFragment, targetFragment.javaClass.name)
        } else {
            currentFragment?.also {
                transaction.hide(it)
            }
            transaction.show(targetFragment)
        }
        currentFragment = targetFragment
        return transaction
    }
}
