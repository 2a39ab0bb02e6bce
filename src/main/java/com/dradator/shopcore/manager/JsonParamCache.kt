/*
 * Keeps one shared, insertion-ordered map of parameters taken from JSON objects. putAllParams adds
 * or overwrites top-level keys, and jsonObject returns a JSONObject built from the current map.
 */
package com.dradator.shopcore.manager

import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

class JsonParamCache {
    @JvmField
    var params: LinkedHashMap<String, Any> = LinkedHashMap()

    object InstanceHolder {
        @JvmField
        val instance = JsonParamCache()
    }

    fun putAllParams(json: JSONObject) {
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.opt(key)
            params[key] = value
        }
    }

    @get:Throws(JSONException::class)
    val jsonObject: JSONObject
        get() = JSONObject(JSONObject(params).toString())

    companion object {
        @JvmStatic
        val instance: JsonParamCache
            get() = InstanceHolder.instance
    }
}
