/*
 * Fragment base that forwards navigation to its host activity. start and popTo require the host to
 * be a BaseFragmentActivity, and pop goes through the activity's back press.
 */
package com.brarato.ui.base

import androidx.fragment.app.Fragment

import com.brarato.R
import com.brarato.base.ui.BaseFragment

abstract class BaseMyFragment : BaseFragment() {

    fun start(fragment: Fragment) {
        (requireActivity() as BaseFragmentActivity).start(fragment)
    }

    fun pop() {
        // When the host is a BaseFragmentActivity this reaches its pop, which finishes the
        // activity if this is the last fragment.
        requireActivity().onBackPressed()
    }

    inline fun <reified T : Fragment> popTo() {
        val activity = requireActivity() as BaseFragmentActivity
        val tag = T::class.java.name
        val list = activity.supportFragmentManager.fragments as MutableList<Fragment>
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.out_from_left, R.anim.out_from_right)
        while (list.last().tag != tag)
            list.removeLast().let { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
        activity.supportFragmentManager.popBackStack(tag, 0)
    }
}
