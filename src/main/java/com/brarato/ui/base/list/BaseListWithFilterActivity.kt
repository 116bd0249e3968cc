/*
 * Abstract base activity for a paged list screen with an optional filter drop-down and a search
 * menu item. onCreate sets the toolbar, the drop-down and the RecyclerView, then loads page 1.
 * Pull-to-refresh and a new search key reload page 1, and scrolling near the bottom asks the
 * presenter for the next page. The presenter's view callbacks fill or extend the adapter, and
 * onFinishFreshAndLoad clears the loading flag. Every request shares requestMap, whose pageNum and
 * pageSize are overwritten before each call, so filter keys and searchKey carry over across pages.
 */
package com.brarato.ui.base.list

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.billy.android.swipe.SmartSwipeRefresh
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setVisible
import com.brarato.filter.DropDownMenu
import com.brarato.net.callback.enqueue
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import com.brarato.ui.fragment.SearchDialogFragment
import com.brarato.utils.pull

import io.reactivex.Observable

import kotlinx.android.synthetic.main.base_list_with_filter_activity.*

import org.json.JSONException
import org.json.JSONObject

abstract class BaseListWithFilterActivity<T : Any, D>
    : BaseMvpActivity<RefreshLoadMoreView<T>, RefreshLoadMorePresenter<T>>(),
    RefreshLoadMoreView<T> ,RefreshLoadingHelper.RefreshLoadingDelegate{

    /**
     * Assigned once in initRecyclerView from getAdapter(); being lateinit, it throws if read
     * before that.
     */
    lateinit var baseQuickAdapter: BaseQuickAdapter<D, BaseViewHolder>
        protected set


    /**
     * Null until initRecyclerView installs pull-to-refresh, so it is used only through safe calls.
     */
    protected var refresh: SmartSwipeRefresh? = null

    /**
     * Built on the first search tap and reused for later taps.
     */
    private var searchDialogFragment: SearchDialogFragment? = null

    /**
     * Lazy, so it is created only on first use, such as when an item click records its position.
     */
    protected val refreshLoadingHelper: RefreshLoadingHelper by lazy {
        RefreshLoadingHelper(this)
    }

    /**
     * Total item count read from the "count" field of the latest response; againRequestItem
     * compares new responses against it.
     */
    private var count = 0
    // 是否正在加载更多
    private var isLoadingMore = false
    //预加载条数
    private val preLoadNumber = 3
    //当前列表页码
    private var currentPage = 1
    //加载每页多少条
    protected var pageCount = 30
    // 请求函数参数
    protected var requestMap: MutableMap<String, Any> = hashMapOf()

    override fun createPresenter() = RefreshLoadMorePresenter(this, this)

    override fun buildView() = R.layout.base_list_with_filter_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: the drop-down may seed requestMap with filter keys, and the adapter must
        // exist before the first response arrives.
        setToolbar(setTitleName())
        initDropDownMenu()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        initRecyclerView(recyclerView)
        getFirstContent()
    }

    /** 获取首页数据***/
    open fun getFirstContent() {
        refreshFirstPage()
    }

    /** 初始化筛选DropDownMenu*/
    private fun initDropDownMenu() {
        // showDropDownMenu both configures the menu and may write filter keys into requestMap; its
        // result decides visibility.
        dropDownMenu.setVisible(showDropDownMenu(dropDownMenu,requestMap))

    }

    /**
     * 初始化RecyclerView
     */
    open fun initRecyclerView(recyclerView: RecyclerView) {
        // Pull-to-refresh always reloads page 1 with whatever keys requestMap currently holds.
        refresh = recyclerView.pull {
            refreshFirstPage()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        //修复adapter.notifyDataSetChanged(); 刷新RecyclerView 会出现闪烁
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        if (addDefaultDecoration()) {
            recyclerView.addItemDecoration(CustomDividerDecoration(16f))
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With 30 items and preLoadNumber 3, a load starts once the last visible position
                // reaches 27 while scrolling down (dy > 0).
                when {
                    //判断是否滑动到底界面，然后进行相关逻辑
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= (recyclerView.layoutManager as LinearLayoutManager).itemCount - preLoadNumber && dy > 0 ->
                        //如果现在没有加载更多
                        if (!isLoadingMore && isAllowLoadMore()) {
                            //请求参数填充
                            requestMap["pageNum"] = currentPage + 1
                            requestMap["pageSize"] = pageCount
                            // The true argument marks a load-more request; isLoadingMore stays set
                            // until onFinishFreshAndLoad, so further scroll events don't stack
                            // requests.
                            present.getContent(this@BaseListWithFilterActivity::getContentObservable.invoke(requestMap), requestMap, true)
                            isLoadingMore = true
                        }
                }
            }
        })
        baseQuickAdapter = getAdapter()
        baseQuickAdapter.apply {
            bindToRecyclerView(recyclerView)
            setOnItemClickListener { _, view, position ->
                if (position != -1) {
                    onItemClickListener(this, view, position)
                    if (isNeedRefreshByPosition()) {
                        refreshLoadingHelper.setPosition(position)
                    }
                }
            }
        }
    }

    /**
     *  刷新数据
     */
    open fun refreshFirstPage() {
        // Only the paging keys are reset; filter and search keys in requestMap stay in effect.
        requestMap["pageNum"] = 1
        requestMap["pageSize"] = pageCount
        present.getContent(getContentObservable(requestMap),requestMap)
    }

    /**
     * Re-requests the given page to refresh the item at a previously recorded position,
     * overwriting the shared paging keys.
     */
    override fun againRequestItem(position: Int, pageNum: Int, pageSize: Int) {
        //请求参数填充
        requestMap["pageNum"] = pageNum
        requestMap["pageSize"] = pageSize
        val contentObservable = getContentObservable(requestMap)
        contentObservable?.enqueue(this@BaseListWithFilterActivity,false){
            val dataCount = getCount(it)
            // Example with a stored count of 25: a response count of 25 replaces the item with the
            // first returned element; 24 removes the item, stores 24 and calls removeItem(23); 0
            // or any other value reloads page 1.
            when{
                dataCount == 0 -> refreshFirstPage()
                dataCount ==count ->{
                      val obs=getObservableResponseList(it)
                        if (!obs.isNullOrEmpty()){
                            baseQuickAdapter.setData(position,obs[0]!!)
                        }
                      }
                dataCount== count-1 ->{
                    baseQuickAdapter.remove(position)
                    count = dataCount
                    removeItem(count-1)
                }
                else -> refreshFirstPage()
            }
        }
    }

    /**
     * Serializes the response with Gson and reads the top-level "count" int; a JSONException
     * yields 0, which againRequestItem treats as a reason to reload.
     */
    private fun getCount(t:T):Int{
        return try {
              val json= Gson().toJson(t)
              JSONObject(json).getInt("count")
            } catch (e: JSONException) {
                0
            }
    }

    /**
     * Hook after an item removal in againRequestItem; it does nothing by default.
     */
    open fun removeItem(count:Int){

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (addSearchAction()){
            menuInflater.inflate(R.menu.menu_search, menu)
        }
        // Returns true even when no search item was inflated.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.item_search) {
            showSearchView(item)
        }
        // Returns true for every item without calling super.
        return true
    }

    private fun showSearchView(item: MenuItem) {
        if (searchDialogFragment == null) {
            // Falls back to the default search hint string when setSearchHint returns null.
            val tipSearch = setSearchHint() ?: getString(R.string.search_tip_house)
            searchDialogFragment = SearchDialogFragment.newInstance(
                toolbar, item,
                tipSearch
            ) { key ->
                requestMap["searchKey"] = key
                refreshFirstPage()
            }
        }
        //防止重复调用
        searchDialogFragment?.takeIf { !it.isAdded }?.apply {
            show(supportFragmentManager, null)
        }
    }

    override fun showContentDataRefresh(t: T, pageNum: Int) {
        // A refresh replaces the whole list, so the page number is taken as given even if the page
        // is empty.
        count = getCount(t)
        //更新当前页
        currentPage = pageNum
        val list = getObservableResponseList(t)
        if (list.isNullOrEmpty()) {
            showContentEmptyView()
        } else {
            baseQuickAdapter.setNewData(list)
            // Bottom padding of 40dp is applied only while there is data; showContentEmptyView
            // resets it to 0.
            recyclerView.setPadding(0, 0, 0, 40.getDp())
        }
        recyclerView.scrollToPosition(0)
    }

    override fun showContentDataMore(t: T, pageNum: Int) {
        count = getCount(t)
        val list = getObservableResponseList(t)
        // currentPage advances only for a non-empty page, so the next scroll asks for the same
        // page number again.
        if (!list.isNullOrEmpty()) {
            currentPage = pageNum
            baseQuickAdapter.addData(list)
        }
    }

    override fun showContentEmptyView() {
        baseQuickAdapter.replaceData(emptyList())
        // The empty view is re-created on each call, after the data has been cleared.
        baseQuickAdapter.emptyView = getAdapterEmptyView()
        recyclerView.setPadding(0, 0, 0, 0)
    }

    override fun onFinishFreshAndLoad() {
        // Must run after each request ends; otherwise isLoadingMore stays true and load-more stops
        // firing.
        refresh?.finished(true)
        isLoadingMore = false
    }

    open fun getAdapterEmptyView(): View {
        // Inflated against the RecyclerView's parent for layout params, but not attached to it.
        return layoutInflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
    }

    /**
     * 设置是否加载更多
     */
    open fun isAllowLoadMore() = true

    /**
     * Called once, in initRecyclerView.
     */
    abstract fun getAdapter(): BaseQuickAdapter<D, BaseViewHolder>

    /** 设置adapter数据集合*/
    abstract fun getObservableResponseList(it: T): List<D>?

    /** 列表item 的点击事件*/
    abstract fun onItemClickListener(
        adapter: BaseQuickAdapter<D, BaseViewHolder>,
        view: View,
        position: Int
    )

    /**是否在请求完成后记录更新位置 下次列表加载定位到当前位置*/
    abstract fun isNeedRefreshByPosition(): Boolean

    /** 设置是否使用默认的分割线*/
    abstract fun addDefaultDecoration(): Boolean

    /** 是否需要搜索的menu*/
    abstract fun addSearchAction(): Boolean

    /** 默认String.xml放置标题名称*/
    abstract fun setTitleName(): String

    /** 设置search Menu bar的内容 默认为 String里搜索小区名称*/
    open fun setSearchHint(): String? = null

    /** 接口的请求函数*/
    abstract fun getContentObservable(requestMap: Map<String, Any>): Observable<T>

    /** 筛选DropDownMenu 初始化*/
    abstract fun showDropDownMenu(dropDownMenu: DropDownMenu,requestMap: MutableMap<String, Any>):Boolean
}
