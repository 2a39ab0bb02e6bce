package com.dradator.shopcore.model

/**
 * @description: 图片数据model类
 */
data class SaveImageModel(var url:String)
