/*
 * Image-load event listener whose methods all have empty default bodies, so implementers override
 * only the events they need.
 */
package com.dradator.shopcore.open

import android.graphics.drawable.Drawable

interface ImageLoadCallback {
    //开始加载
    fun start() {}

    //停止加载
    fun stop() {}

    //加载完成
    fun complete(resource: Drawable) {}

    //加载失败
    fun fail(errorDrawable: Drawable) {}
    //加载异常
    fun error() {}
}
