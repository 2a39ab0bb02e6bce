/*
 * Passes analytics calls from the web page to Tracker and the hosting activity. It forwards page
 * properties, records privacy consent and then initialises tracking and SDKs, sends events and
 * login identities, and sets super properties. Handled actions return true without calling back
 * through the context. Unknown actions return false, as do null args for the actions that need a
 * first object.
 */
package com.dradator.shopcore.plugins.jsbridge

import com.dradator.shopcore.manager.SdkInitializer
import com.dradator.shopcore.manager.Tracker
import com.dradator.shopcore.ui.ISALog
import com.dradator.shopcore.ui.ISQShop
import com.dradator.shopcore.utils.BuyerPrefs
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsSABridgePlugin: CordovaPlugin() {
    @Throws(JSONException::class)
    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        when (action) {
            "setSATrackProperties" -> {
                val params : JSONObject = args?.getJSONObject(0) ?: return false
                if (cordova.activity is ISALog) {
                    (cordova.activity as? ISALog)?.setSATrackProperties(params)
                }
                return true
            }
            "setPrivacyStatus" -> {
                // Agreement is stored first. Tracker is then bound to the activity, the current
                // fragment is tracked if the activity is an ISQShop and has one, and the SDKs are
                // initialised last.
                BuyerPrefs.setPrivacyAgreed()
                Tracker.initContext(cordova.activity)
                if (cordova.activity is ISQShop) {
                    val fragment= (cordova.activity as? ISQShop)?.getCurrentSQShopFragment()
                    if (fragment != null) {
                        Tracker.trackFragment(fragment)
                    }
                }
                SdkInitializer.initForActivity(cordova.activity)
                return true
            }
            "trackSA" -> {
                val params : JSONObject = args?.getJSONObject(0) ?: return false
                // event and properties are required keys; getString and getJSONObject throw
                // JSONException if either is absent.
                Tracker.track(params.getString("event"), params.getJSONObject("properties"))
                return true
            }
            "loginSA" -> {
                val params : JSONObject = args?.getJSONObject(0) ?: return false
                // Both key and loginId must be present, or getString throws JSONException before
                // identify runs.
                Tracker.identify(params.getString("key"), params.getString("loginId"))
                return true
            }
            "setSATrackSuperProperties" -> {
                // Unlike the other actions, null args pass null to setSuperProperties, and the
                // call still returns true.
                val params : JSONObject? = args?.getJSONObject(0)
                Tracker.getInstance().setSuperProperties(params)
                return true
            }
        }
        return false
    }
}
