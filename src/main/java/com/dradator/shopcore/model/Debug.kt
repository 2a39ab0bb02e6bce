package com.dradator.shopcore.model

import android.content.pm.ApplicationInfo
import app.ui.AppContextHolder

/**
 * Debug switch of the shop pages: 1 when the host app is built debuggable, else 0.
 */
class Debug {
    companion object {
        @JvmStatic
        fun isDebug(): Int {
            val context = AppContextHolder.getAppContext() ?: return 0
            return if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) 1 else 0
        }
    }
}
