package com.brarato.form.model.helpers

import java.io.Serializable
import java.util.Date

/**
 * A start and an end date, either of which may be missing.
 */
open class DoubleDate @JvmOverloads constructor(var startDate: Date? = null, var endDate: Date? = null) : Serializable
