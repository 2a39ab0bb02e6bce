/*
 * Serializable store id and name; both are nullable and default to empty strings.
 */
package com.dradator.shopcore.model

import java.io.Serializable

class StoreModel : Serializable {
    var storeId: String? = ""
    var storeName: String? = ""
}
