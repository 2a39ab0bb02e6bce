/*
 * Turns a page reference into the URL the web container loads. buildUrl first runs it through
 * normalizeUrl and hands back unchanged any address isInternalUrl rejects. Otherwise a bare page
 * name resolves to a downloaded file, a bundled asset or the online shop page. Query parameters,
 * account values and H5PageModel fields are then merged into one query, which buildQueryString
 * writes out. buildLogScript wraps a log value in a script call for the page.
 */
package com.dradator.shopcore.utils

import android.net.Uri
import android.text.TextUtils
import app.ui.AppContextHolder
import com.dradator.shopcore.manager.AccountManager
import com.dradator.shopcore.manager.LocaleManager
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.Debug
import com.dradator.shopcore.model.H5PageModel
import com.dradator.shopcore.utils.PagePaths.PagePathsAccessor
import org.apache.cordova.LOG

/**
 * 统一处理url拼接参数的地方
 */
object UrlBuilder {
    /**
     * 拼接公共参数，外部url返回本身
     */
    @JvmStatic
    fun buildUrl(url: String, localBasePath: String): String {

        // 补全页面地址
        val newUrl = normalizeUrl(url)

        // Internal means a bare page name, a local page, a debug-marked URL in a debug build, or a
        // whitelisted host; any other address is returned as normalized, with http already
        // upgraded to https.
        if (!isInternalUrl(newUrl)) {
            // 非内部页面不拼任何参数
            return newUrl
        }
        val urlEntity = UrlEntity()

        if (newUrl.isNotEmpty()) {
            // Splits on every '?', so arr[0] is the path and arr[1] the first query part; text
            // after a second '?' is not read here.
            val arr = newUrl.trim().split("?")
            urlEntity.baseUrl = arr[0]
            var fileUrl = ""
            if (!newUrl.startsWith("http://")
                && !newUrl.startsWith("https://")
                && !newUrl.startsWith("file://")
            ) {
                // With the bundled asset base, a downloaded copy under localBasePath comes first,
                // then a bundled asset, and failing both the page is served online; with any other
                // base the page goes under its "pages/" folder.
                if (PagePathsAccessor.getLocalPagesBase() == "file:///android_asset/shopcore/www/pages/") {
                    fileUrl = if (!TextUtils.isEmpty(localBasePath)) {
                        FileUtil.getFileUrl(localBasePath + arr[0])
                    } else {
                        ""
                    }
                    if (TextUtils.isEmpty(fileUrl)) {
                        if (!CommonUtil.hasPage(
                                AppContextHolder.appContext.assets,
                                arr[0]
                            )
                        ) { // 本地找不到页面，直接加载线上地址
                            // Example: "cart.html" with merchant id 12 becomes the API base plus
                            // "shop/12/cart". The mark makes the http check below judge this
                            // address instead of the caller's url.
                            urlEntity.baseUrl =
                                PagePathsAccessor.getApiBaseUrl() + "shop/" + AppConfig.getCurrentMchId() + "/${
                                    arr[0].replace(".html", "")
                                }"
                            urlEntity.markSwitchedOnline()
                        } else {
                            urlEntity.baseUrl = PagePathsAccessor.getLocalPagesBase() + arr[0]
                        }
                    } else {
                        urlEntity.baseUrl = fileUrl
                    }
                } else {
                    urlEntity.baseUrl =
                        PagePathsAccessor.getLocalPagesBase() + "pages/" + arr[0]
                }
            }

            if (arr.size != 1) {
                val split = arr[1].split("&")
                urlEntity.params = hashMapOf()
                for (str in split) {
                    val keyValue = str.split("=", limit = 2)
                    // Pairs without '=' or with an empty key or value are dropped; limit 2 keeps
                    // any '=' inside a value, so "a=b=c" gives a → "b=c".
                    if (keyValue.size > 1 && keyValue[0].isNotEmpty() && keyValue[1].isNotEmpty()) {
                        urlEntity.params[keyValue[0]] = keyValue[1]
                    }
                }
            }

        }


        // 已改为线上地址时按线上地址判断
        val targetUrl =
            if (TextUtils.isEmpty(urlEntity.baseUrl)) {
                url
            } else {
                // A bare page name switched online is judged by its online address; in every other
                // case the caller's original url is checked.
                if (urlEntity.isSwitchedOnline()) urlEntity.baseUrl else url
            }

        // Account values are added for http(s) pages or in SDK mode. In SDK mode cookieId and
        // deviceId are skipped, and no account value overwrites a non-empty parameter already
        // taken from the url.
        if (CommonUtil.isHttpUrl(targetUrl) || AppConfig.IS_SDK == 1) {
            val accountJson = AccountManager.getInstance().accountJsonObject
            accountJson?.let {
                it.keys().forEach { key ->
                    if (AppConfig.IS_SDK == 1) {
                        if (key == "cookieId" || key == "deviceId") {
                            return@forEach
                        }
                    }

                    val value = it.optString(key)
                    if (value.isNotEmpty()) {
                        val oldValue = urlEntity.params[key]
                        if (oldValue == null || (oldValue as String).isEmpty()) {
                            urlEntity.params[key] = value
                        }
                    }
                }
            }
        }

        // Round-trips the params through JSON to fill an H5PageModel; its fields later override
        // same-named params, because putAll runs after them.
        val pageModel = JsonUtil.fromJson(
            JsonUtil.toJson(urlEntity.params),
            H5PageModel::class.java
        )
        // A missing or non-positive mchid falls back to the current merchant id.
        if (pageModel.mchid <= 0) {
            pageModel.mchid = AppConfig.getCurrentMchId()
        }
        pageModel.lang = LocaleManager.getInstance().getLangCode()
        // cookieId and deviceId both carry the DeviceKit installation id, replacing whatever the
        // url or account supplied.
        pageModel.cookieId =
            DeviceKit.getDeviceId(AppContextHolder.appContext)
        pageModel.deviceId =
            DeviceKit.getDeviceId(AppContextHolder.appContext)
        urlEntity.h5PageModel = pageModel
        val sb = StringBuilder("")
        sb.append(urlEntity.baseUrl)

        if (AppConfig.IS_SDK == 1) {
            // Stored as the Int 1, because buildQueryString writes isAppSDK only when its value
            // equals 1.
            urlEntity.params["isAppSDK"] = 1
            if (AppConfig.IS_MEMBER_MODE == 1) {
                urlEntity.params["memno"] = AccountManager.getInstance().memno ?: ""
            }
        }

        val fieldValues: MutableMap<String, Any> = HashMap<String, Any>()
        // Copies every declared field except serialVersionUID by reflection; any field whose read
        // throws is left out.
        for (field in pageModel.javaClass.declaredFields) {
            val fieldName = field.name
            if ("serialVersionUID" != fieldName) {
                try {
                    field.isAccessible = true
                    fieldValues[fieldName] = field[pageModel]
                } catch (e: Exception) {
                    // 跳过无法读取或为空的字段
                }
            }
        }
        urlEntity.params.putAll(fieldValues)
        LOG.i("TAG", "url: $urlEntity")
        // A "?" is added only when at least one parameter exists; each value is written with
        // toString().
        if (urlEntity.params.size > 0) {
            sb.append("?")
            sb.append(buildQueryString(urlEntity.params))
        }
        return sb.toString()
    }

    /**
     * 创建http请求 参数
     */
    @JvmStatic
    fun buildQueryString(
        map: Map<String, Any?>?
    ): String {
        // A null map gives an empty string, and entries with null values are skipped.
        if (map == null) {
            return ""
        }
        val stringBuilder = StringBuilder()
        for ((key, value) in map) {
            if (null != value) {
                if (key == "isAppSDK" && value != 1) {
                    continue
                }
                stringBuilder.append(key)
                    .append("=")
                    .append(value.toString())
                stringBuilder.append("&")
            }
        }
        var query = stringBuilder.toString()
        // Every pair is followed by '&', so the trailing one is cut; {a=1, b=2} builds "a=1&b=2&"
        // and returns "a=1&b=2", in the map's iteration order.
        if (query.endsWith("&")) {
            query = query.substring(0, query.lastIndexOf("&"))
        }
        return query
    }

    // 是否为内部页面
    @JvmStatic
    fun isInternalUrl(url: String?): Boolean {
        return if (url != null && url.isNotEmpty()) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                //不是h5页面直接跳过
                return true
            }

            if (url.startsWith(PagePathsAccessor.getLocalPagesBase())) {
                //本地页面直接跳过
                return true
            }
            // The debug marker counts only in a debuggable app
            if (Debug.isDebug() == 1 && (url.contains("isdebug") || url.contains("isDebug"))) {
                return true
            }

            val uri = Uri.parse(url)
            // A URL without a host is not internal.
            val urlHost = uri.host ?: return false
            // Example: host "m.x.y" on port 8080 is matched by the entries "m.x.y", "m.x.y:8080"
            // and the parent "x.y".
            val hostAndPort = if (uri.port == -1) urlHost else "$urlHost:${uri.port}"
            for (host in AppConfig.getWhiteHost()) {
                // An entry is a host, with or without its port, and also covers that host's subdomains
                if (host == urlHost || host == hostAndPort || urlHost.endsWith(".$host")) {
                    return true
                }
            }
            return false
        } else false
    }


    /**
     * 补全页面地址（加 .html 后缀、替换 home 页面）
     */
    @JvmStatic
    fun normalizeUrl(url: String): String {
        // http is upgraded to https; https and file URLs pass through unchanged.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            if (url.startsWith("http://")) {
                return url.replaceFirst("http://", "https://")
            }
            // 如果是外部链接或内部链接。直接返回
            return url
        }
        val arr = url.split("?")
        if (arr.isEmpty()) return url
        val pageArr = arr[0].split("/")
        if (pageArr.isEmpty()) return url
        // Only the last path segment is kept, so "a/b/cart?x=1" becomes "cart.html?x=1".
        var pageUrl = pageArr.last()
        // 给页面名加上 html 后缀
        if (!pageUrl.contains(".html")) {
            pageUrl =
                if (pageUrl.contains("?")) pageUrl.replace("?", ".html?") else "$pageUrl.html"
        }
        // 加上 queryString
        for (i in arr.indices) {
            val query = arr[i]
            if (i > 0 && query.isNotEmpty()) {
                pageUrl += "?$query"
            }
        }
        // home 页面替换为 showactivity 或 showskin
        if (pageUrl.contains("home.html")) {
            // The check ignores case, so "home?pageType=2" becomes "showactivity.html?pageType=2";
            // any other home page becomes showskin.html.
            pageUrl = if (pageUrl.lowercase().contains("pagetype=2")) {
                pageUrl.replace("home.html", "showactivity.html")
            } else {
                pageUrl.replace("home.html", "showskin.html")
            }
        }
        return pageUrl
    }

    /**
     * 日志拼接
     */
    @JvmStatic
    fun buildLogScript(log: String): String {
        // The log text is inserted as the action_type value exactly as given, so it must already
        // be a script expression such as a quoted string or object literal. Nothing runs when
        // window.ylog is absent.
        return "if(window.ylog){window.ylog.send({action_type:${log}})}"
    }
}
