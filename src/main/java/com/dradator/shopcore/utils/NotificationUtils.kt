/*
 * Reports whether this app may post notifications and opens the app's system settings page. The
 * top-level functions forward to the nested object, so callers can use either.
 */
package com.dradator.shopcore.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import org.json.JSONException
import org.json.JSONObject

object NotificationUtils {
    object NotificationUtilsImpl {
        @JvmStatic
        @Throws(JSONException::class)
        fun getNotificationStatus(context: Activity): JSONObject {
            val data = JSONObject()
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            // The result has the form {"notification": true} or {"notification": false}, from the
            // user's app-level switch.
            data.put("notification", notificationManagerCompat.areNotificationsEnabled())

            return data
        }

        @JvmStatic
        fun openAppSettings(context: Activity) {
            val intent = Intent()
            // NEW_TASK starts the settings screen in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // 跳转到本应用的详情设置页
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package" scheme with this app's package name picks its details page, not the
            // general settings list.
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun getNotificationStatus(context: Activity) = NotificationUtilsImpl.getNotificationStatus(context)

    @JvmStatic
    fun openAppSettings(context: Activity) = NotificationUtilsImpl.openAppSettings(context)
}
