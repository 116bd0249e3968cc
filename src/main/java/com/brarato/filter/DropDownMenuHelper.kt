/*
 * Collects filter views into a drop-down menu and merges their server values into one shared map.
 * Views are added with addFilterView, then build passes titles, views and sort flags to the menu,
 * subscribes to each view's change stream, and maps popup positions back to views by list index.
 * Each change merges the view's server map into menuValue, pushes that same map to valueChange
 * subscribers, and updates the tab text.
 */
package com.brarato.filter

import android.util.Log
import android.view.View
import com.brarato.filter.elements.FilterView
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class DropDownMenuHelper private constructor(private val dropDownMenu: DropDownMenu) {

    /**
     * Keys from all views accumulate here; a key stays until some view's server map overwrites it.
     */
    private val menuValue = hashMapOf<String, Any?>()
    private var valueChangeSubject = PublishSubject.create<Map<String, Any?>>()
    private val filterViews = mutableListOf<FilterView<*>>()

    companion object {
        fun createInstance(dropDownMenu: DropDownMenu): DropDownMenuHelper {
            return DropDownMenuHelper(dropDownMenu)
        }
    }


    fun addFilterView(filterView: FilterView<*>): DropDownMenuHelper {
        filterViews.add(filterView)
        return this
    }

    fun build(): DropDownMenuHelper {
        val titles = mutableListOf<String>()
        val mViews = mutableListOf<View>()
        val isSingles = mutableListOf<Boolean>()
        val supportSorts = mutableListOf<Boolean>()
        // List order sets tab order, because the popup position below indexes filterViews
        // directly.
        filterViews.forEachIndexed { _, filterView ->
            titles.add(if (filterView.getValue() == null) filterView.getTitle() else filterView.getDisplayValue())
            mViews.add(filterView)
            isSingles.add(filterView.getValue() == null)
            supportSorts.add(filterView.getSort())
            filterView.helper = this
            if (filterView.getValue() != null) {
                // Seeds the shared map with preset values, so the first emitted map already holds
                // them.
                menuValue.putAll(filterView.getServerValue())
            }
            filterView.valueChange {
                Log.e("wsl", "value: ${filterView.getDisplayValue()}")
                menuValue.putAll(filterView.getServerValue())
                valueChangeSubject.onNext(menuValue)
                dropDownMenu.setTabText(filterView.getDisplayValue(), filterView.getValue() == null)
            }


        }
        dropDownMenu.setDropDownMenu(titles, mViews, supportSorts)
        dropDownMenu.setOnPopupMenuShow {
            Log.e("wsl", "position: $it")
            // Relies on the view having been built first; GridFilterView's onOpen, for example,
            // uses the adapter its build creates.
            filterViews[it].onOpen()
        }
        return this
    }


    fun hide(isValueNull: Boolean) {
        if (dropDownMenu.isShowing) dropDownMenu.closeMenu(isValueNull)
    }

    fun valueChange(c: Consumer<in Map<String, Any?>>): DropDownMenuHelper {
        valueChangeSubject.subscribe(c, Consumer {

        })
        return this
    }
}
