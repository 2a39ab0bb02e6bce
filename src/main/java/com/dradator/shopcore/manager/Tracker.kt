/*
 * Thin wrapper over the Sensors analytics SDK. The shared instance starts the SDK when it is
 * built, if privacy is already agreed. Otherwise initContext can start it later. The static
 * helpers pass screen views, login identities, custom events and super properties straight to the
 * SDK's shared instance.
 */
package com.dradator.shopcore.manager

import android.content.Context
import androidx.fragment.app.Fragment
import app.ui.AppContextHolder
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.dradator.shopcore.utils.BuyerPrefs
import org.json.JSONObject

class Tracker {

    private object InstanceHolder {
        val INSTANCE = Tracker()
    }

    init {
        if (BuyerPrefs.isPrivacyAgreed()) {
            initContext(AppContextHolder.getAppContext())
        }
    }

    fun setSuperProperties(properties: JSONObject?) {
        // Super properties are attached by the SDK to every event tracked after this call.
        SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
    }

    companion object {
        @JvmStatic
        fun getInstance(): Tracker {
            return InstanceHolder.INSTANCE
        }

        @JvmStatic
        fun initContext(context: Context) {
            // No Sensors server is configured for the shop: events are kept by the SDK on the device
            SensorsDataAPI.startWithConfigOptions(context, SAConfigOptions(""))
        }

        @JvmStatic
        fun trackFragment(fragment: Fragment) {
            SensorsDataAPI.sharedInstance().trackViewScreen(fragment)
        }

        @JvmStatic
        fun identify(key: String, loginId: String) {
            // Links later events to loginId under the given key.
            SensorsDataAPI.sharedInstance().loginWithKey(key, loginId)
        }

        @JvmStatic
        fun track(event: String, properties: JSONObject) {
            // Sends a named custom event with its properties to the SDK.
            SensorsDataAPI.sharedInstance().track(event, properties)
        }
    }
}
