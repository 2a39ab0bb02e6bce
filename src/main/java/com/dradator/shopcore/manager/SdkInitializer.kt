/*
 * Touches the shared instances that the SDK needs, first at start-up and then once an Activity
 * exists. The Activity step also marks the guard as initialized.
 */
package com.dradator.shopcore.manager

import android.app.Activity
import app.chat.ChatInitializer
import app.holder.SdkGuard

object SdkInitializer {
    /**
     * 创建SDK所需的单例
     */
    @JvmStatic
    fun init() {
        // Reading the instance runs Tracker's constructor, which starts analytics only when
        // privacy has been agreed.
        Tracker.getInstance()

        SdkGuard.getInstance()
    }

    /**
     * 在Activity中初始化
     */
    @JvmStatic
    fun initForActivity(context: Activity) {
        SdkGuard.getInstance().markInitialized()

        ChatInitializer.getInstance().setup(context)
    }
}
