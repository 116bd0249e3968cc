/*
 * Sorts items by the shortName of SlideContentResponse; casting any other element type throws
 * ClassCastException.
 */
package com.brarato.modules.meter.ui.activity

import com.brarato.service.entity.response.SlideContentResponse
import kotlin.comparisons.compareValues

class BaseEstateListActivitySetSlideDataSortBy1<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val compare1 = (o1 as SlideContentResponse).shortName
        val compare2 = (o2 as SlideContentResponse).shortName

        // A null shortName sorts first.
        return compareValues(compare1, compare2)
    }
}
