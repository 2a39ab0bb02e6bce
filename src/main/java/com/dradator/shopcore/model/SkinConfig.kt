/*
 * Holds a brand skin made of three color strings, border and style settings, and nested
 * product-area display settings that start from fixed defaults.
 */
package com.dradator.shopcore.model

// 皮肤配置数据类
class SkinConfig(
    var mainColor: String?,// 品牌主色
    var sub1Color:String,// 品牌辅色
    var sub2Color:String // 品牌辅色
) {
    var isHasBorder: Boolean = false// 是否有边框
    var luxuryStyle: Int =0
    /**
     * A new instance is created for each skin, so one skin's product settings can change without
     * touching another's.
     */
    var prodSkinData=ProdSkinData()

    /**
     * Only mainColor decides emptiness: null or empty gives true even when both sub colors are
     * set.
     */
    fun isEmpty(): Boolean {
        return (mainColor.isNullOrEmpty())
    }

    class ProdSkinData {
        //    商品区域
        var prodBoxShadow:Boolean=false//"商品区域"阴影
        var prodShowBorder:Boolean=false//"商品区域"边框
        var prodShowBrand:Boolean=false//"商品区域"品牌标签
        var prodShowMask:Boolean=false//"商品区域"品牌信息
        var prodBgColor="white"//"商品区域"背景色
//    商品名称
        var prodTitleStyle="normal"
        var prodTextAlign="left"
//    商品图片
        var prodAngle="round"
        var prodSpace=12//商品图片之间的空白间隔
//    商品价格
        var prodPriceColor="rgba(242, 51, 64, 1)"//0xFFF23340
        var prodPriceStyle="thick"
    }
}
