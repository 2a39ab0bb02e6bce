/*
 * Image-choice parameters whose equals and hashCode compare the two arrays by content, not by
 * reference, so equal selections match.
 */
package com.dradator.shopcore.model

/**
 * @description: 选择图片参数类
 */
data class ChooseImageModel(
    // 最多选择图片张数
    var count: Int,
    // original 原图，compressed 压缩图
    var sizeType: Array<String>,
    // album 从相册选图，camera 使用相机
    var sourceType: Array<String>
) {
    // 数组按内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance never counts as equal.
        if (javaClass != other?.javaClass) return false

        other as ChooseImageModel

        if (count != other.count) return false
        if (!sizeType.contentEquals(other.sizeType)) return false
        if (!sourceType.contentEquals(other.sourceType)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = count
        // Uses the same three fields as equals, so equal objects always get equal hashes.
        result = 31 * result + sizeType.contentHashCode()
        result = 31 * result + sourceType.contentHashCode()
        return result
    }
}
