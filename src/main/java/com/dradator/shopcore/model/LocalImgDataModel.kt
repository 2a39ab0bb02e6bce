package com.dradator.shopcore.model

/**
 * @description: WebView 中选择图片之后返回给H5的一个图片数据实体类
 */
data class LocalImgDataModel(var localId:String)
