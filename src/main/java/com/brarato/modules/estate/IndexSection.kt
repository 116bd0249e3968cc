/*
 * Wraps an Estate as a list row, or a header title, for sectioned adapters.
 */
package com.brarato.modules.estate

import com.chad.library.adapter.base.entity.SectionEntity

class IndexSection : SectionEntity<Estate> {
  constructor(isHeader: Boolean, header: String) : super(isHeader, header)
  constructor(estate: Estate) : super(estate)
}
