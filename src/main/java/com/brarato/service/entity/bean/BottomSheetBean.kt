package com.brarato.service.entity.bean

/**
 * One entry of a BottomSheetDialog: its id, its text (description) and its colour resource (null: the theme's).
 */
data class BottomSheetBean(val id: Int, val description: String, val color: Int?)
