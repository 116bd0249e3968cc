package com.brarato.service.entity.response

/**
 * The rent prices of a house or room (rent-prices).
 */
class RentPriceResponse
