/*
 * Builds the two-pane estate picker. onCreate attaches every right fragment, asks for the house
 * counts, picks the house kind and titles from them, and only then loads the estates. Each estate
 * tap, and the first estate after a load, goes through select. select repaints the list and passes
 * the estate and the chosen kind to each right fragment that implements EstateFragment. Subclasses
 * supply the requests, the fragments and the search.
 */
package com.brarato.modules.meter.ui.activity

import android.graphics.Color
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.TitleBar
import com.brarato.ext.findColor
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.net.callback.enqueue
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.SlideContentResponse

import io.reactivex.Observable

/**
 * A screen of estates on the left (by short name) and, on the right, the fragments of the estate
 * picked. The house kinds that have any (整租, 合租, 独栋) make the title; the estates are those of
 * the first such kind. The right fragments learn the estate through [EstateFragment].
 */
abstract class BaseEstateListActivity : BaseActivity() {

    /** A right-hand fragment that shows the picked estate. */
    interface EstateFragment {
        fun onEstateSelected(estate: SlideContentResponse, bizType: HouseBizTypeEnum)
    }

    /**
     * Set from the house counts before loadEstates runs, so select passes the kind picked there;
     * it stays HOUSE when every count is zero.
     */
    var houseBizTypeEnum = HouseBizTypeEnum.HOUSE
        protected set

    private lateinit var rightFragments: List<Fragment>

    /**
     * Adapter position of the highlighted estate; convert compares each row against it.
     */
    private var selected = 0

    private val estateAdapter = object : BaseQuickAdapter<SlideContentResponse, BaseViewHolder>(R.layout.item_slide_estate) {
        override fun convert(helper: BaseViewHolder, item: SlideContentResponse) {
            helper.setText(R.id.tv_estate, item.shortName ?: item.name ?: "")
            // Only the picked row is white; a click changes two rows, so select redraws the whole
            // list.
            helper.itemView.setBackgroundColor(if (helper.adapterPosition == selected) Color.WHITE else findColor(R.color.background))
        }
    }

    abstract fun setHouseCountObservable(): Observable<HouseCountResponse>

    abstract fun setEstatesObservable(): Observable<CommonResponse<SlideContentResponse>>

    /** Tab titles over the right fragments; empty shows the single fragment without tabs. */
    abstract fun setViewpagerTitleDataList(): ArrayList<String>

    abstract fun createRightFragments(): List<Fragment>

    abstract fun toSearchBySearchKey(string: String)

    override fun buildView() = R.layout.activity_base_estate_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TitleBar>(R.id.title_bar).setLeftClickListener { onBackPressed() }
        // All fragments are added in one transaction, and commitNow runs it at once, so they are
        // attached before the count request is sent.
        rightFragments = createRightFragments()
        supportFragmentManager.beginTransaction().apply {
            rightFragments.forEach { add(R.id.rightContainer, it) }
        }.commitNow()
        findViewById<RecyclerView>(R.id.estateRecycler).apply {
            layoutManager = LinearLayoutManager(this@BaseEstateListActivity)
            estateAdapter.bindToRecyclerView(this)
        }
        estateAdapter.setOnItemClickListener { _, _, position -> select(position) }
        // Estates are loaded only from this callback, after the kind has been set.
        setHouseCountObservable().enqueue(this) { count ->
            val kinds = arrayListOf<Pair<HouseBizTypeEnum, String>>()
            if (count.houseCount > 0) kinds.add(HouseBizTypeEnum.HOUSE to "整租")
            if (count.roomCount > 0) kinds.add(HouseBizTypeEnum.ROOM to "合租")
            if (count.buildingCount > 0) kinds.add(HouseBizTypeEnum.BUILDING to "独栋")
            // Example: counts house 0, room 3, building 2 give kinds [ROOM 合租, BUILDING 独栋], so
            // the kind is ROOM and the default title is 合租.
            houseBizTypeEnum = kinds.firstOrNull()?.first ?: HouseBizTypeEnum.HOUSE
            setTitles(ArrayList(kinds.map { it.second }))
            loadEstates()
        }
    }

    /**
     * By default shows only the first kind's name, or nothing when no kind has houses; a subclass
     * may override it to use the whole list.
     */
    open fun setTitles(titleNames: ArrayList<String>) {
        findViewById<TitleBar>(R.id.title_bar).setTitle(titleNames.firstOrNull() ?: "")
    }

    private fun loadEstates() {
        setEstatesObservable().enqueue(this) { response ->
            estateAdapter.setNewData(response.data.sortedWith(BaseEstateListActivitySetSlideDataSortBy1()))
            // An empty answer selects nothing, so the right fragments keep what they last showed.
            if (estateAdapter.data.isNotEmpty()) select(0)
        }
    }

    private fun select(position: Int) {
        selected = position
        estateAdapter.notifyDataSetChanged()
        val estate = estateAdapter.data[position]
        // Right fragments that don't implement EstateFragment are skipped.
        rightFragments.filterIsInstance<EstateFragment>().forEach { it.onEstateSelected(estate, houseBizTypeEnum) }
    }
}
