package com.brarato.modules.house.service.entity.response

/**
 * The reply of a house's or a room's action-change.
 */
class HouseStatusInfoRep
