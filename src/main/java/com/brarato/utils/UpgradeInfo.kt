/*
 * An immutable value holding upgrade flags, a change log, version text and a download URL.
 */
package com.brarato.utils

data class UpgradeInfo(
    val hasNewVersion: Boolean,
    val forceUpgrade: Boolean,
    val changeLog: String,
    val version: String,
    val downloadURL: String
)
