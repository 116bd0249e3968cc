/*
 * Hosts a pager of child fragments under a sliding tab indicator, with the titles and pages
 * supplied by subclasses. onViewCreated runs three steps in a fixed order. First it copies the
 * titles. Then it builds the fragments and checks their count against the titles, which only works
 * because the titles are already loaded. Last it binds the indicator to the pager using the same
 * title list.
 */
package com.brarato.ui.base.viewpager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.brarato.R
import com.brarato.base.ui.BaseFragment
import com.brarato.ext.bindMagicIndicator

import net.lucode.hackware.magicindicator.MagicIndicator

/** Fragment holding a ViewPager with a MagicIndicator; titles and pages come from subclasses */
abstract class BaseViewpagerFragment : BaseFragment() {

    /**
     * Refilled on every onViewCreated, and read both by the length check in initViewpager and by
     * the indicator labels.
     */
    private val titleList = arrayListOf<String>()
    /**
     * Backing list handed to ViewPagerAdapter; it is cleared before refilling so that rebuilding
     * the view replaces the pages instead of appending to them.
     */
    private val fragmentList = arrayListOf<Fragment>()


    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.base_view_pager_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //第一步填写 viewpager title data
        initViewpagerTitleDataList()
        //第二步填写 viewpager fragment
        initViewpager()
        //第三步初始化滑动导航
        initMagicIndicator()
    }

    private fun initViewpagerTitleDataList() {
        val titleDataList = setViewpagerTitleDataList()
        titleList.clear()
        titleList.addAll(titleDataList)
    }

    private fun initViewpager() {
        val createFragments = createFragments()
        // Fails fast when the counts differ (e.g. 3 titles but 2 fragments), so each tab maps to
        // exactly one page.
        if (createFragments.size != titleList.size) {
            throw RuntimeException("title and fragments Length discrepancy!")
        }
        fragmentList.clear()
        fragmentList.addAll(createFragments)
        val viewPager: ViewPager = requireView().findViewById(R.id.viewPager)
        // Keeps one page on each side of the current one alive.
        viewPager.offscreenPageLimit = 1
        // childFragmentManager makes the pages children of this fragment rather than of the
        // activity.
        viewPager.adapter = ViewPagerAdapter(childFragmentManager, fragmentList)
    }

    private fun initMagicIndicator() {
        val viewPager: ViewPager = requireView().findViewById(R.id.viewPager)
        requireContext().let {
            val indicator = requireView().findViewById<MagicIndicator>(R.id.magicIndicator)
            viewPager.bindMagicIndicator(it, indicator, titleList)
        }

    }

    /**
     * Called first on each view creation; its length fixes how many fragments createFragments must
     * return.
     */
    protected abstract fun setViewpagerTitleDataList(): Array<String>

    /**
     * Must return exactly as many fragments as there are titles, in matching order.
     */
    protected abstract fun createFragments(): List<Fragment>


}
