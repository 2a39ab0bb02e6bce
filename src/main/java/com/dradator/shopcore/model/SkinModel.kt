package com.dradator.shopcore.model

/**
 * Answer of api/prod/shopStyleConfig: the shop's skin and its product list settings.
 */
class SkinModel : BaseResponse() {
    var shopStyle: ShopStyle? = null
    var prodSearchListConfig: Any? = null

    class ShopStyle {
        var config: SkinConfig? = null
    }
}
