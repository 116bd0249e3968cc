package com.brarato.base.utils.ext

/**
 * The receiver form of showError(msg), kept in its own file because both compile to showError(String).
 */
fun String.showError() {
    showError(this)
}
