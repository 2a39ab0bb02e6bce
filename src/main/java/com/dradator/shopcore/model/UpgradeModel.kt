/*
 * Pairs an integer upgrade state with a url; equality compares both fields.
 */
package com.dradator.shopcore.model

data class UpgradeModel(
    var state: Int,
    var url: String
)
