/*
 * Holds shared mutable base URLs for bundled asset pages and the remote host, plus the fixed tab
 * page names. The accessor reads and writes the same process-wide fields.
 */
package com.dradator.shopcore.utils

import com.dradator.shopcore.model.AppConfig

/**
 * 本地页面域名和线上域名
 */
object PagePaths {
    // 本地页面域名
    var localPagesBase = "file:///android_asset/shopcore/www/pages/"

    // 线上页面域名
    var apiBaseUrl = "https://${AppConfig.getApiHost()}/"

    // 页面名称
    val tabNames = arrayOf("item", "mycollection", "myorderlist")

    object PagePathsAccessor {
        // Every later reader sees the new base; apiBaseUrl is built once when the object first
        // loads.
        fun setLocalPagesBase(value: String) {
            PagePaths.localPagesBase = value
        }

        fun getLocalPagesBase(): String {
            return PagePaths.localPagesBase
        }

        fun getTabNames(): Array<String> {
            return PagePaths.tabNames
        }

        fun getApiBaseUrl(): String {
            return apiBaseUrl
        }
    }
}
