package com.brarato.service.entity.bean

import java.io.Serializable

/**
 * An option with an id and its text.
 */
data class BaseBean(val id: Int, val name: String) : Serializable
