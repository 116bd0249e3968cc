package com.brarato.ui.widget

import com.brarato.filter.GridVerticalItemDecoration

/** The spacing of CustomRadioGroup's grid: [space] between its [spanCount] columns and its rows. */
class SpaceItemDecoration(space: Int, spanCount: Int) : GridVerticalItemDecoration(space, spanCount)
