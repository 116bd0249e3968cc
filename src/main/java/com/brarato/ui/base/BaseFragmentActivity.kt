/*
 * Hosts a stack of fragments in frameLayout. start adds each fragment, tagged and back-stacked by
 * its class name; pop removes the top one or finishes the activity; popTo unwinds down to a given
 * class. Back presses route to pop, and every commit allows state loss.
 */
package com.brarato.ui.base

import androidx.fragment.app.Fragment

import com.brarato.R
import com.brarato.base.ui.BaseActivity

abstract class BaseFragmentActivity : BaseActivity() {

    fun start(fragment: Fragment) {
        val tag = fragment::class.java.name
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left)
        transaction.add(R.id.frameLayout, fragment, tag)
        transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    fun pop() {
        val fragments = supportFragmentManager.fragments
        // With zero or one fragment left, the activity closes instead of removing the last screen.
        if (fragments.isEmpty() || fragments.size == 1) {
            finish()
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.out_from_left, R.anim.out_from_right)
        transaction.remove(fragments.last())
        transaction.commitAllowingStateLoss()
        supportFragmentManager.popBackStack()
    }

    inline fun <reified T : Fragment> popTo() {
        val tag = T::class.java.name
        val list = supportFragmentManager.fragments as MutableList<Fragment>
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.out_from_left, R.anim.out_from_right)
        // A fragment tagged with T's class name must be present; the fragments above it are
        // removed from the list top-down.
        while (list.last().tag != tag) {
            list.removeLast().let { transaction.remove(it) }
        }
        transaction.commitAllowingStateLoss()
        // Flag 0 keeps the entry named by the tag, so T remains as the new top.
        supportFragmentManager.popBackStack(tag, 0)
    }

    inline fun <reified T : Fragment> findFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag(T::class.java.name)
    }

    override fun onBackPressed() {
        pop()
    }

    override fun buildView(): Int {
        return R.layout.activity_frame_layout
    }
}
