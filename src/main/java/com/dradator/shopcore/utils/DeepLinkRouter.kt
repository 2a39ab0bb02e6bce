/*
 * Routes an intent that carries a true "SUB_PAGE" extra and the app's scheme to a tab screen, a
 * fresh tab screen, or a single web page. routeIntent hands the intent to handleSubPageIntent and
 * drops its Boolean result. The handler first stores a positive merchant id from the query, then
 * rejects empty or root paths. It picks the target from the TabManager lookup and from whether the
 * caller is a FacadeActivity.
 */
package com.dradator.shopcore.utils

import android.content.Context
import android.content.Intent
import com.dradator.shopcore.App
import com.dradator.shopcore.manager.TabManager
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.ui.FacadeActivity
import com.dradator.shopcore.ui.SinglePageActivity
import com.dradator.shopcore.ui.TabActivity
import java.net.URLDecoder

/**
 * 路由
 */
object DeepLinkRouter {
    /**
     * 路由
     */
    @JvmStatic
    fun routeIntent(context: Context, intent: Intent?) {
        // The result is ignored, so callers of routeIntent can't tell whether the intent was
        // handled.
        DeepLinkHandler.handleSubPageIntent(context, intent)
    }

    object DeepLinkHandler {
        @JvmStatic
        fun handleSubPageIntent(context: Context, intent: Intent?): Boolean {
            // A null intent, or a missing or false extra, falls through to return false.
            if (intent?.getBooleanExtra("SUB_PAGE", false) == true) {
                val uri = intent.data ?: return false
                if (uri.scheme != AppConfig.SCHEME) {
                    return false
                }
                // "mchId" is read first; lowercase "mchid" is used only when that is absent or
                // blank.
                var mchId = uri.getQueryParameter("mchId")

                if (mchId.isNullOrBlank()) {
                    mchId = uri.getQueryParameter("mchid")
                }

                // Non-numeric or out-of-range values throw and are swallowed so routing goes on;
                // zero or negative ids are skipped, so "mchid=0" keeps the stored id.
                try {
                    if (!mchId.isNullOrBlank()) {
                        val id = mchId.toInt()
                        if (id > 0) {
                            App.getInstance().setMchId(id)
                        }
                    }
                } catch (e: Exception) {
                }

                val path = uri.path

                // The merchant id is already stored even when an empty or "/" path returns false
                // here.
                if (path.isNullOrBlank() || uri.path == "/") {
                    return false
                }
                // 判断是否打开Tab中的页面
                val tabKey = TabManager.findTabKey(uri.toString())
                // On a tab match, TabActivity gets the key under "TAG_KEY" and the original uri.
                if (!tabKey.isNullOrEmpty()) {
                    val openIntent = Intent(context, TabActivity::class.java)
                    openIntent.putExtra("TAG_KEY", tabKey)
                    openIntent.data = uri
                    context.startActivity(openIntent)
                } else {
                    // From a FacadeActivity, a non-tab link reopens TabActivity with SUB_PAGE set,
                    // and the facade finishes.
                    if (context is FacadeActivity) {
                        // 当打开的不是Tab中的页面时
                        val openIntent = Intent(context, TabActivity::class.java)
                        openIntent.putExtra("SUB_PAGE", true)
                        openIntent.data = uri
                        context.startActivity(openIntent)
                        context.finish()
                    } else {
                        var pageUrl = uri.toString()
                        if (uri.path == "/online_page") {
                            val url = uri.getQueryParameter("url")
                            if(!url.isNullOrBlank()){
                                pageUrl = URLDecoder.decode(url, "utf-8")
                            }
                        }
                        val pageIntent = Intent(context, SinglePageActivity::class.java)
                        pageIntent.putExtra("url", pageUrl)
                        context.startActivity(pageIntent)
                    }
                }
                // True whenever an activity start was issued.
                return true
            }

            return false
        }
    }
}
