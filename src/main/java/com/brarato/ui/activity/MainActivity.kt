/*
 * Hosts the app's main screen, where four tab fragments share one container. A tab is switched by
 * hiding the visible fragment and showing the chosen one, which is added on first use;
 * tempFragment tracks which one is visible. onCreate runs the start-up steps in order: event bus
 * registration, first-run guide, update and location checks, fragment setup, tab listeners, demo
 * banner and the notification reminder. onSaveInstanceState stores the checked tab under "frag" so
 * setFragment can reopen it after recreation, and a ThemeEvent recolors the tab bar and rebuilds
 * the house fragment.
 */
package com.brarato.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.idlefish.flutterboost.containers.FlutterFragment
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.showMsg
import com.brarato.cache.GuideCache
import com.brarato.constant.ThemeEvent
import com.brarato.ext.findColor
import com.brarato.ext.hasPermission
import com.brarato.ext.onAnimClick
import com.brarato.ext.setTintColor
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.ff.Page
import com.brarato.modules.house.ui.fragment.typenew.HouseWithFilterFragment
import com.brarato.modules.message.ui.fragment.MessageFragment
import com.brarato.service.image.ImageManager
import com.brarato.ui.popupwindow.weibo.MoreWindow
import com.brarato.ui.widget.dialog.NoticeSettingDialog
import com.brarato.utils.GuideHelper
import com.brarato.utils.LocationApi
import com.brarato.utils.VersionChecker
import kotlinx.android.synthetic.main.activity_main_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * 主界面，继承BaseActivity，负责四个Fragment的切换，以及MoreWindow、GuideHelper、
 * LocationApi、VersionChecker的使用，并实现MessageFragment.MessageListener
 *
 */
class MainActivity : BaseActivity(), MessageFragment.MessageListener {

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
     * press.
     */
    private var mExitTime = 0L
    private lateinit var homeFragment: Fragment
    private lateinit var houseFragment: Fragment
    private lateinit var messageFragment: Fragment
    private lateinit var contractFragment: Fragment
    /**
     * Fragment currently shown in fragLayout. It is null before the first switch or after a
     * visible house fragment is dropped on a theme change, and switchFragment hides it on the next
     * switch.
     */
    private var tempFragment: Fragment? = null
    private var mGuideBtn: TextView? = null
    /**
     * Persisted through the pref delegate, so it counts launches with notifications disabled
     * across restarts.
     */
    private var noticeCount by pref(0)

    /**
     * onDestroy also calls dismiss and destroy on it, so an instance is built there if the menu
     * was never opened.
     */
    private val mMoreWindow: MoreWindow by lazy {
        MoreWindow(this)
    }

    /**
     * 方法功能：创建Activity时回调
     * 参数：Bundle
     * 返回值：无
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableSlideBack(false)
        setLightStatusBar()
        super.onCreate(savedInstanceState)
        // Registered before anything else runs so ThemeEvent is received for the whole lifetime;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)
        setImmersiveBar()
        showGuide()
        VersionChecker(this).checkUpdate()
        LocationApi().getLocation()
        // The tab listeners set up next read these lateinit fragment fields, so this must run
        // first.
        setFragment(savedInstanceState)
        initTab()
        initDemoAccount()
        checkNotifySetting()
    }

    /**
     * 方法功能：可见时回调
     * 参数：无
     * 返回值：无
     */
    override fun onResume() {
        super.onResume()
        ImageManager.startUploadTemp()
    }

    /**
     * 方法功能：查看指引
     * 参数：无
     * 返回值：无
     */
    private fun showGuide() {
        // The guide appears only once, because the flag is cleared right after it is shown. Its
        // right button is kept so onGetMessage can recolor it.
        if (GuideCache.isHomeFirst) {
            val guideHelper = GuideHelper()
            guideHelper.showSingle(this, R.drawable.guide_home) { }.contentView
                .findViewById<TextView>(com.brarato.yiguanjia.R.id.rightTxt)
                .let {
                    mGuideBtn = it
                    GuideCache.isHomeFirst = false
                }
        } else {
            Handler().postDelayed({ }, 500)
        }
    }

    /**
     * 方法功能：设置Fragment
     * 参数：savedState：Bundle
     * 返回值：无
     */
    private fun setFragment(savedState: Bundle?) {
        // After recreation the FragmentManager has already restored fragments under these tags.
        // Reusing them avoids adding a second copy of the same tab to the container.
        homeFragment = supportFragmentManager.findFragmentByTag("home") ?: FlutterFragment.NewEngineFragmentBuilder()
            .url(Page.HomeFragment.url)
            .build()
        houseFragment = supportFragmentManager.findFragmentByTag("house") ?: HouseWithFilterFragment()
        messageFragment = supportFragmentManager.findFragmentByTag("message") ?: MessageFragment()
        contractFragment =
            supportFragmentManager.findFragmentByTag("contract") ?: FlutterFragment.NewEngineFragmentBuilder()
                .url(Page.ContractList.url)
                .build()

        // With a null bundle on a fresh start, or an unknown value, the home tab is shown.
        when (savedState?.getString("frag")) {
            "home" -> switchFragment(homeFragment, "home")
            "house" -> switchFragment(houseFragment, "house")
            "message" -> switchFragment(messageFragment, "message")
            "contract" -> switchFragment(contractFragment, "contract")
            else -> switchFragment(homeFragment, "home")
        }
    }

    /**
     * 方法功能：获得返回
     * 参数requestCode, resultCode, data
     * 返回值：无
     */
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is forwarded only when its extras hold a map under "_flutter_result_" whose
        // "tag" is "quick_find_page", and it goes only to contractFragment.
        val result = data?.extras?.get("_flutter_result_") as? HashMap<String, Any?>
        if (result != null) {
            if (result["tag"] == "quick_find_page") {
                contractFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * 方法功能：查看通知设置
     * 参数：无
     * 返回值：无
     */
    private fun checkNotifySetting() {
        val manager = NotificationManagerCompat.from(this)
        val enable = manager.areNotificationsEnabled()
        if (!enable) {
            // Worked example: disabled on launches 1 to 6 gives counts 1 to 6, and the dialog
            // shows on counts 1 and 6 since both leave remainder 1. Enabling notifications resets
            // the count, so the next disabled launch shows it again.
            noticeCount++
            if (noticeCount % 5 == 1) {
                NoticeSettingDialog(this).show()
            }
        } else {
            noticeCount = 0
        }
    }

    /**
     * 方法功能：处理ThemeEvent事件消息
     * 参数：ThemeEvent
     * 返回值：无
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(event: ThemeEvent) {
        //主题改变，整体配色改变
        mGuideBtn?.setTextColor(ThemeCache.primary)
        findViewById<ImageView>(R.id.tabMenu).setTintColor()
        setTabTheme()
        // A fresh house fragment picks up the new colors. If the old one was added it is removed.
        // If it was also visible, tempFragment is cleared first so switchFragment neither returns
        // early nor hides the removed fragment.
        val oldHouse = houseFragment
        houseFragment = HouseWithFilterFragment()
        if (oldHouse.isAdded) {
            supportFragmentManager.beginTransaction().remove(oldHouse).commitAllowingStateLoss()
            if (tempFragment == oldHouse) {
                tempFragment = null
                switchFragment(houseFragment, "house")
            }
        }
    }

    /**
     * 方法功能：处理消息数变化
     * 参数：count
     * 返回值：无
     */
    override fun onChange(count: Int) {
        // The badge shows for any nonzero count.
        mMessageNotice.setVisible(count != 0)
    }

    /**
     * 方法功能：初始化demo账号
     * 参数：无
     * 返回值：无
     */
    private fun initDemoAccount() {
        // Only demo accounts see this view.
        mDemoLogoutTv.setVisible(UserCache.isDemo)
        mDemoLogoutTv.setOnClickListener { }
    }

    /**
     * 方法功能：tab点击事件
     * 参数：无
     * 返回值：无
     */
    private fun initTab() {

        tabHome.onAnimClick {
            switchFragment(homeFragment, "home")
        }

        tabHouse.onAnimClick {
            switchFragment(houseFragment, "house")
        }

        tabNotice.onAnimClick {
            switchFragment(messageFragment, "message")
        }

        tabProfile.onAnimClick {
            // The contract tab needs either of two permissions. Otherwise the checked state
            // returns to the tab of the fragment still shown. If that is the contract fragment or
            // none, no tab is rechecked.
            if (hasPermission("FMCON_R") || hasPermission("FLCON_R")) {
                switchFragment(contractFragment, "contract")
            } else {
                when (tempFragment) {
                    homeFragment -> tabHome.isChecked = true
                    houseFragment -> tabHouse.isChecked = true
                    messageFragment -> tabNotice.isChecked = true
                }
                toast(getString(R.string.no_permission))
            }
        }

        tabMenu.onAnimClick {
            mMoreWindow.showMoreWindow(tabMenu)
        }
    }

    /**
     * 方法功能：设置标签栏主题
     * 参数：无
     * 返回值：无
     */
    private fun setTabTheme() {
        // Selected tabs use the theme primary color and unselected tabs use fontLight. Only the
        // selected icon variants are tinted.
        val colorState = ResourceUtil.getSelectedCheckColor(ThemeCache.primary, findColor(R.color.fontLight))
        val home = ResourceUtil.getSelectedDrawable(
            setTintDrawable(getDrawable(R.drawable.ic_tabbar_home_p)!!),
            getDrawable(R.drawable.ic_tabbar_home_n)!!
        )
        val house = ResourceUtil.getSelectedDrawable(
            setTintDrawable(getDrawable(R.drawable.ic_tabbar_house_p)!!),
            getDrawable(R.drawable.ic_tabbar_house_n)!!
        )
        val message = ResourceUtil.getSelectedDrawable(
            setTintDrawable(getDrawable(R.drawable.ic_tabbar_news_p)!!),
            getDrawable(R.drawable.ic_tabbar_news_n)!!
        )
        val contract = ResourceUtil.getSelectedDrawable(
            setTintDrawable(getDrawable(R.drawable.ic_tabbar_contract_p)!!),
            getDrawable(R.drawable.ic_tabbar_contract_n)!!
        )
        // setCompoundDrawables draws only within explicit bounds. All four icons take the home
        // icon's minimum size.
        home.setBounds(0, 0, home.minimumWidth, home.minimumHeight)
        house.setBounds(0, 0, home.minimumWidth, home.minimumHeight)
        message.setBounds(0, 0, home.minimumWidth, home.minimumHeight)
        contract.setBounds(0, 0, home.minimumWidth, home.minimumHeight)
        tabHome.setCompoundDrawables(null, home, null, null)
        tabHome.setTextColor(colorState)
        tabHouse.setCompoundDrawables(null, house, null, null)
        tabHouse.setTextColor(colorState)
        tabNotice.setCompoundDrawables(null, message, null, null)
        tabNotice.setTextColor(colorState)
        tabProfile.setCompoundDrawables(null, contract, null, null)
        tabProfile.setTextColor(colorState)
    }

    /**
     * 方法功能：切换Fragment
     * 参数：fragment：Fragment，tag：String
     * 返回值：无
     */
    private fun switchFragment(fragment: Fragment, tag: String) {
        // Tapping the tab that is already visible does nothing.
        if (tempFragment == fragment) return
        // commitAllowingStateLoss lets a switch run after state is saved, for example from a theme
        // event, without throwing. Such a transaction may be missing after restore.
        supportFragmentManager.beginTransaction().also {
            if (tempFragment != null) {
                it.hide(tempFragment!!)
            }
            // A fragment is added only the first time. Later switches only show and hide it, so
            // its views and state stay in memory.
            if (!fragment.isAdded) {
                it.add(R.id.fragLayout, fragment, tag)
            }
            it.show(fragment)
            tempFragment = fragment
        }.commitAllowingStateLoss()
    }

    /**
     * 方法功能：保存当前选中的Fragment
     * 参数：outState：Bundle
     * 返回值：无
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The first checked tab in this order wins. If no tab is checked, no key is written and
        // setFragment falls back to home.
        when {
            tabHome.isChecked -> outState.putString("frag", "home")
            tabHouse.isChecked -> outState.putString("frag", "house")
            tabProfile.isChecked -> outState.putString("frag", "contract")
            tabNotice.isChecked -> outState.putString("frag", "message")
        }
    }

    /**
     * 方法功能：处理返回键
     * 参数：无
     * 返回值：无
     */
    override fun onBackPressed() {
        // Worked example: with mExitTime 0, a press at 10000 shows the hint and stores 10000. A
        // second press at 11500 differs by 1500, which is not over 2000, so the app exits. A press
        // at 12500 would show the hint again.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            showMsg("再按一次退出程序")
            mExitTime = System.currentTimeMillis()
        } else {
            finish()
            // After finish, the whole process is killed, not just this activity.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    /**
     * 方法功能：销毁时回调
     * 参数：无
     * 返回值：无
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mMoreWindow.dismiss()
        mMoreWindow.destroy()
    }

    /**
     * Layout id handed to BaseActivity; the synthetic view fields such as tabHome and fragLayout
     * are imported from this layout.
     */
    override fun buildView() = R.layout.activity_main_layout
}
