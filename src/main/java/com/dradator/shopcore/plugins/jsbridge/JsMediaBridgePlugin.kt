/*
 * Serves Cordova calls from the web page for picking images, saving a remote image to the gallery,
 * previewing images and reading picked images back as base64. execute stores the latest args and
 * callback context in fields, then dispatches by action name. On older Android versions the image
 * actions first go through PermissionUtil, while chooseVideo uses Cordova's own permission
 * request, whose answer arrives in onRequestPermissionResult. Picked URIs flow from the
 * BaseActivity pickers through the companion helpers into sendLocalPaths. That method compresses
 * each image, records its path in localIds and reports the paths to the page, and getLocalImgData
 * encodes only paths recorded there.
 */
package com.dradator.shopcore.plugins.jsbridge

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dradator.shopcore.R
import com.dradator.shopcore.model.ChooseImageModel
import com.dradator.shopcore.model.LocalImgDataModel
import com.dradator.shopcore.model.PreviewImageModel
import com.dradator.shopcore.model.SaveImageModel
import app.ui.BaseActivity
import com.dradator.shopcore.utils.CommonUtil
import com.dradator.shopcore.utils.FileBase64Util
import com.dradator.shopcore.utils.ImageFileUtil
import com.dradator.shopcore.utils.ImageUtil
import com.dradator.shopcore.utils.JsonUtil
import com.dradator.shopcore.utils.PermissionUtil
import com.dradator.shopcore.view.VideoAndPicsDialog
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsMediaBridgePlugin : CordovaPlugin() {
    /**
     * Overwritten by every execute call that passes a non-null context; onRequestPermissionResult
     * replies through whichever context was stored last.
     */
    lateinit var callbackContext: CallbackContext
    /**
     * Holds the last non-null args given to execute; the permission result path reads these rather
     * than the args of the call that asked for permission.
     */
    lateinit var args: JSONArray
    // The local ids this page was handed by chooseImage; getLocalImgData reads only these.
    private val localIds = HashSet<String>()

    /**
     * A parameterless action whose run is declared able to throw JSONException; chooseVideo uses
     * it to run checkSourceType at once when all permissions are already held.
     */
    interface Callback {
        @Throws(JSONException::class)
        fun run()
    }

    @Throws(JSONException::class)
    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        // Null args or a null context leave the earlier values in the fields, so a later
        // permission callback may still act on an earlier call's data.
        if (args != null) {
            this.args = args
        }
        if (callbackContext != null) {
            this.callbackContext = callbackContext
        }
        when (action) {
            "saveImageToPhotosAlbum" -> //保存图片到相册
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveImage(args, callbackContext)
                } else {
                    val permissions: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    val listener: PermissionUtil.PerListener = object : PermissionUtil.PerListener {
                        override fun onPermissionSuccess() {
                            saveImage(args, callbackContext)
                        }

                        override fun onPermissionFail() {}
                        override fun descriptionRes(): Int {
                            return R.string.shop_core_share_save
                        }
                    }
                    PermissionUtil(cordova.activity, listener, *permissions)
                }
            "chooseImage" -> //选择图片

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    chooseImage(args, callbackContext)
                } else {
                    val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    val listener: PermissionUtil.PerListener = object : PermissionUtil.PerListener {
                        override fun onPermissionSuccess() {
                            chooseImage(args, callbackContext)
                        }

                        override fun onPermissionFail() {}
                        override fun descriptionRes(): Int {
                            return R.string.shop_core_permission_photo_desc
                        }
                    }
                    PermissionUtil(cordova.activity, listener, *PermissionUtil.convertPermissions(permissions))
                }
            "chooseVideo" -> {
                val permissions = PermissionUtil.convertPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                )
                val runnable: Callback = object : Callback {
                    @Throws(JSONException::class)
                    override fun run() {
                        checkSourceType(args)
                    }
                }
                // Every converted permission must already be held. If even one is missing, the
                // whole list goes to Cordova under request code 102, and checkSourceType then runs
                // from onRequestPermissionResult.
                var hasAllPermissions = true
                for (permission in permissions) {
                    if (!cordova.hasPermission(permission)) {
                        hasAllPermissions = false
                    }
                }
                if (hasAllPermissions) {
                    runnable.run()
                } else {
                    cordova.requestPermissions(
                        this,
                        102,
                        permissions
                    )
                }
            }
            "previewImage" -> previewImage(args)
            "getLocalImgData" -> //获取base64
                JsonUtil.fromJson(args?.getString(0), LocalImgDataModel::class.java).let {
                    // A null localId sends no reply at all.
                    if (it.localId != null) {
                        // Only paths that sendLocalPaths recorded are read and encoded. Any other
                        // id gets an empty localData value, and no file is read.
                        val base64 = if (localIds.contains(it.localId)) FileBase64Util.encodeFileToBase64(it.localId) else ""
                        val obj = JSONObject()
                        obj.put("localData", base64)
                        callbackContext?.success(obj)
                    }
                }
            else -> return false
        }
        return true
    }

    @Throws(JSONException::class)
    override fun onRequestPermissionResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        // A null or empty result array counts as denied, and any single non-granted entry also
        // denies. For example, [GRANTED, DENIED] gives false, and the stored context receives
        // error -1.
        var permissionsGranted = grantResults?.isNotEmpty() == true
        grantResults?.forEach { result ->
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false
            }
        }
        if (permissionsGranted) {
            // Dispatch relies on the stored args and callbackContext fields, because the result
            // callback carries neither.
            when (requestCode) {
                102 -> {
                    checkSourceType(args)
                }

                103 -> {
                    chooseImage(args, callbackContext)
                }

                104 -> {
                    saveImage(args, callbackContext)
                }
            }
        } else {
            callbackContext.error(-1)
        }
    }

    /**
     * Each non-null URI is compressed to a file path by ImageFileUtil, and that same path goes
     * into both reply arrays. Null entries are skipped, so a list of two URIs with one null yields
     * one-element localIds and tmpPaths.
     */
    fun sendLocalPaths(listUri: List<Uri?>, callbackContext: CallbackContext?) {
        val paths: MutableList<String> = ArrayList()
        val tmpPaths: MutableList<String> = ArrayList()
        for (uri in listUri) {
            uri ?: continue
            val path = ImageFileUtil.compressImageFile(cordova.activity, uri)
            paths.add(path)
            tmpPaths.add(path)
            localIds.add(path)
        }
        val obj = JSONObject()
        obj.put("localIds", JSONArray(paths))
        obj.put("tmpPaths", JSONArray(tmpPaths))
        callbackContext?.success(obj)
    }

    fun chooseImage(args: JSONArray?, callbackContext: CallbackContext?) {
        // The count in the first argument object picks the picker mode, and a missing model or
        // count falls back to 1, which opens the single picker. For example, {count: 3} opens the
        // multiple picker with a limit of 3. If the activity is not a BaseActivity, nothing opens
        // and no reply is sent.
        val maxChoose = JsonUtil.fromJson(args?.getJSONObject(0).toString(), ChooseImageModel::class.java)?.count ?: 1
        if (cordova.activity is BaseActivity) {
            if (maxChoose > 1) {
                (cordova.activity as BaseActivity).multipleImagePicker.launch(maxChoose) { listUri -> sendUriListResult(this, callbackContext, listUri) }
            } else {
                (cordova.activity as BaseActivity).singleImagePicker.launch(null
                ) { uri -> sendUriResult(this, callbackContext, uri) }
            }
        }
    }

    /**
     * Shows a short toast, then replies 1 on success or error -1 on failure.
     */
    fun onSaveResult(succeed: Boolean, callbackContext: CallbackContext?) {
        if (succeed) {
            Toast.makeText(cordova.activity, R.string.shop_core_save_suc, Toast.LENGTH_SHORT).show()
            callbackContext?.success(1)
        } else {
            Toast.makeText(cordova.activity, R.string.shop_core_save_fail, Toast.LENGTH_SHORT).show()
            callbackContext?.error(-1)
        }
    }

    @Throws(JSONException::class)
    fun previewImage(args: JSONArray?) {
        // A missing first argument object returns without showing anything; missing urls or a
        // missing index reach the builder as null and 0.
        val obj = args?.getJSONObject(0) ?: return
        Log.i("TAG", "previewImage: $obj")
        val model: PreviewImageModel? = JsonUtil.fromJson(obj.toString(), PreviewImageModel::class.java)
        VideoAndPicsDialog.newInstance(
            VideoAndPicsDialog.GalleryBuilder()
                .setUrls(model?.urls)
                .setIndex(model?.getCurIndex() ?: 0)
        ) { ignoreCode(it) }
            .showInActivity(cordova.context)
    }

    fun saveImage(args: JSONArray?, callbackContext: CallbackContext?) {
        // The first argument is a JSON string parsed into SaveImageModel; a null url does nothing
        // and sends no reply.
        val model: SaveImageModel = JsonUtil.fromJson(args?.getString(0), SaveImageModel::class.java)
        if (model.url != null) {
            // The loading dialog is dismissed inside the save callback before the result is
            // reported, so it stays up for the whole save.
            val dialog = CommonUtil.showLoadingDialog(cordova.activity)
            ImageFileUtil.saveImageFromUrl(cordova.activity, model.url, object : ImageUtil.SaveCallback {
                override fun saveResult(succeed: Boolean) {
                    CommonUtil.dismissDialog(dialog)
                    onSaveResult(succeed, callbackContext)
                }
            })
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun checkSourceType(args: JSONArray?) {
            val types = args?.getJSONArray(0)
            val sourceType = args?.getInt(1) ?: 0
            if (types?.toString()?.contains("camera") == true) {
                // Camera sources trigger no action here.
            }
        }

        /**
         * Wraps a single picked URI in a list for sendLocalPaths; a null URI sends no reply.
         */
        fun sendUriResult(plugin: JsMediaBridgePlugin, callbackContext: CallbackContext?, uri: Uri?) {
            if (uri != null) {
                val list = listOf(uri)
                plugin.sendLocalPaths(list, callbackContext)
            }
        }

        fun ignoreCode(index: Int) {
            // The dialog callback's value is not used.
        }

        /**
         * An empty list sends no reply to the page.
         */
        fun sendUriListResult(plugin: JsMediaBridgePlugin, callbackContext: CallbackContext?, listUri: List<Uri?>) {
            if (listUri.isNotEmpty()) {
                plugin.sendLocalPaths(listUri, callbackContext)
            }
        }
    }
}
