package com.dradator.shopcore.model

/**
 * A cashier payment request from the page: sqType names the channel ("alipay" …), orderStr is the
 * channel's order string.
 */
class PayModel {
    var sqType: String? = null
    var orderStr: String? = null
}
