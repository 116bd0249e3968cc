package com.brarato.enumpackage

/**
 * What SearchActivity opens on (its "searchType" extra).
 */
enum class SearchTypeEnum {
    RESOURCE_ROOM,
    RESOURCE_HOUSE,
    RESOURCE_BUILDING,
    CONTRACT_RENTER,
    CONTRACT_HOUSE_OWNER
}
