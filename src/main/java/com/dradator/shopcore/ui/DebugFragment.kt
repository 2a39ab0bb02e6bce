/*
 * Lets a tester edit the merchant id, base URL, H5 domain and two flags, then restarts the app
 * with them. onViewCreated fills the fields from JSON saved under "DEBUGDATA" in BuyerPrefs;
 * onSubmitClick builds a ConfigModel from the fields, writes it back under the same key, hands it
 * to App.setConstants, relaunches the launch activity and kills the process. Load and save share
 * that key and JSON format, so a field added to one side must be added to the other. Another
 * button opens the system settings page for this app.
 */
package com.dradator.shopcore.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import com.dradator.shopcore.App
import com.dradator.shopcore.R
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.ConfigModel
import com.dradator.shopcore.utils.BuyerPrefs
import com.dradator.shopcore.utils.JsonUtil

class DebugFragment : BaseFragment() {
    /**
     * These views are bound in onCreateView; touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var etMchId: EditText
    lateinit var etDomain: EditText
    lateinit var etH5Domain: EditText
    lateinit var btnSubmit: Button
    lateinit var switchPlatform: Switch
    lateinit var switchCdfi: Switch

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.shop_core_activity_debug, container, false)
        etMchId = view.findViewById(R.id.ad_et_mch_id)
        etDomain = view.findViewById(R.id.ad_et_domain)
        etH5Domain = view.findViewById(R.id.ad_et_h5_domain)
        btnSubmit = view.findViewById(R.id.ad_btn_submit)
        switchCdfi = view.findViewById(R.id.ad_switch)
        switchPlatform = view.findViewById(R.id.ad_switch_platform)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dataStr = BuyerPrefs.getString("DEBUGDATA", "")
        // With nothing saved the fields keep their layout defaults.
        if (!TextUtils.isEmpty(dataStr)) {
            val setting = JsonUtil.fromJson(dataStr, ConfigModel::class.java)
            etMchId.setText(setting.mchId.toString())
            etDomain.setText(setting.h5BaseUrl)
            if (!setting.h5Domain.isNullOrEmpty()) {
                etH5Domain.setText(setting.h5Domain)
            } else {
                // A saved config without an H5 domain shows AppConfig.WWW_H5_DOMAIN instead.
                etH5Domain.setText(AppConfig.WWW_H5_DOMAIN)
            }
            // Flags are saved as 1 or 0; any positive value checks the switch.
            switchCdfi.isChecked = setting.isCdfi > 0
            switchPlatform.isChecked = setting.isPlatform > 0
        }

        val btnScan = view.findViewById<View>(R.id.ad_tv_scan)
        btnScan.setOnClickListener { v ->
            onScanClick(v)
        }

        val btnSetting = view.findViewById<View>(R.id.ad_tv_setting)
        // The URI is built from the host activity's package name, e.g. "package:com.example.app".
        btnSetting.setOnClickListener { v ->
            // 跳转到app的设置
            val intent =
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity?.packageName}"))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Assigning flags replaces any flags set earlier rather than adding to them.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }


        btnSubmit.setOnClickListener {
            onSubmitClick(it)
        }
    }

    // Saves the debug configuration, applies it and restarts the app
    fun onSubmitClick(view: View) {
        var id = AppConfig.APP_MCH_ID
        if (etMchId.text.isNotEmpty()) {
            // toIntOrNull also gives null for values outside Int range, such as 3000000000.
            id = etMchId.text.toString().toIntOrNull() ?: AppConfig.APP_MCH_ID
        }
        // An empty field, text that is no int, zero or a negative id all fall back to AppConfig.APP_MCH_ID.
        id = if (id <= 0) AppConfig.APP_MCH_ID else id

        val debugConstant = ConfigModel()
        debugConstant.mchId = id
        val h5Domain = etH5Domain.text.toString()
        // An empty H5 field leaves domain, h5Domain, s1Domain and ylogDomain as a new ConfigModel
        // has them.
        if (h5Domain.isNotEmpty()) {
            // Drops the first label and its dot: "m.shop.com" becomes "shop.com". Input with no
            // dot is kept whole here and in the s1 and ylog values.
            debugConstant.domain = h5Domain.replaceBefore(".", "").replaceFirst(".", "")
            debugConstant.h5Domain = h5Domain
            // Replaces the first label: "a.b.c" gives "//s1.b.c" here and "//ylog.b.c" on the next
            // line.
            debugConstant.s1Domain = h5Domain.replaceBefore(".", "//s1")
            debugConstant.ylogDomain = h5Domain.replaceBefore(".", "//ylog")
        }
        val h5BaseUrl = if (etDomain.text.isNotEmpty()) {
            val url = etDomain.text.toString()
            if (!url.endsWith("/")) {
                "$url/"
            } else {
                url
            }
        } else {
            ""
        }
        debugConstant.h5BaseUrl = h5BaseUrl


        // The 1 or 0 written here is what the positive check in onViewCreated reads back.
        debugConstant.isCdfi = (if (switchCdfi.isChecked) {
            1
        } else {
            0
        })
        debugConstant.isPlatform = (if (switchPlatform.isChecked) {
            1
        } else {
            0
        })

        // Saves the same JSON that onViewCreated reads on the next open.
        BuyerPrefs.put("DEBUGDATA", JsonUtil.toJson(debugConstant))

        App.getInstance().setConstants(debugConstant, false)

        // If the fragment is detached or the package has no launch activity, this is null and the
        // !! below throws NullPointerException before any restart.
        val intent = activity?.packageName?.let { activity?.packageManager?.getLaunchIntentForPackage(it) }
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The launch is requested first and the process is killed right after, so nothing after
        // this line runs.
        startActivity(intent)
        Process.killProcess(Process.myPid())
    }

    companion object {
        fun onScanClick(view: View) {

        }
    }
}
