/*
 * Preview data that locates the current image within its list of urls.
 */
package com.dradator.shopcore.model

/**
 * @description: 预览图片Model类：统一管理原生的图片预览和h5的预览
 */
data class PreviewImageModel(
    // 当前显示图片
    val current: String,
    // 所有图片url
    val urls: ArrayList<String>
) {
    /**
     * 当前需要展示的图片索引
     */
    fun getCurIndex(): Int {
        // Returns -1 when current is not in urls, and the first match when it appears more than
        // once.
        return urls.indexOf(current)
    }
}
