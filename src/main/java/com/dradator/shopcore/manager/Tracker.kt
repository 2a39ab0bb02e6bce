package com.dradator.shopcore.manager

import android.content.Context
import androidx.fragment.app.Fragment
import app.ui.AppContextHolder
import com.dradator.shopcore.utils.BuyerPrefs
import org.json.JSONObject

class Tracker {

    private object InstanceHolder {
        val INSTANCE = Tracker()
    }

    /**
     * Context setup runs only if privacy was already agreed when the singleton is first created.
     * Later consent does not rerun this block.
     */
    init {
        if (BuyerPrefs.isPrivacyAgreed()) {
            initContext(AppContextHolder.getAppContext())
        }
    }

    fun setSuperProperties(properties: JSONObject?) {

    }

    companion object {
        @JvmStatic
        fun getInstance(): Tracker {
            return InstanceHolder.INSTANCE
        }

        @JvmStatic
        fun initContext(context: Context) {

        }

        @JvmStatic
        fun trackFragment(fragment: Fragment) {

        }

        @JvmStatic
        fun identify(key: String, loginId: String) {

        }

        @JvmStatic
        fun track(event: String, properties: JSONObject) {

        }
    }
}
