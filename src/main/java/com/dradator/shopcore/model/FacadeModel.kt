package com.dradator.shopcore.model

/**
 * Answer of api/social/getshopfrontconfig: showType 2 opens the storefront page.
 */
class FacadeModel : BaseResponse() {
    var showType: Int = 0
}
