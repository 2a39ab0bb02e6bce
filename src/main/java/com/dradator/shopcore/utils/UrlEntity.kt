/*
 * Mutable holder for a base URL, a parameter map and an H5PageModel, plus a one-way online flag.
 */
package com.dradator.shopcore.utils

import com.dradator.shopcore.model.H5PageModel

class UrlEntity {
    var baseUrl = ""
    var params = hashMapOf<String, Any?>()

    var h5PageModel: H5PageModel = H5PageModel()

    private var switchedOnline = false

    fun isSwitchedOnline(): Boolean = switchedOnline
    /**
     * The flag can be set but never cleared.
     */
    fun markSwitchedOnline() {
        switchedOnline = true
    }

    override fun toString(): String {
        return "UrlEntity(baseUrl='$baseUrl', params=$params, h5PageModel=$h5PageModel)"
    }

}
