package com.brarato.service.entity.response

import com.brarato.service.entity.litepal.IdentifiableModel

/**
 * A fee cycle option built in the app, e.g. CycleModel(3, "付3").
 */
class CycleModel(id: Int, description: String) : IdentifiableModel(id, description)
