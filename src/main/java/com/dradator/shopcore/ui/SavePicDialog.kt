/*
 * Shows a picture from a URL in a centered dialog with a save button whose label the caller can
 * replace. The secondary constructor writes the URL and label into the fragment arguments, and the
 * imageUrl and picText getters read them back, so they survive recreation through the no-argument
 * constructor. Pressing save hands the URL to ImageFileUtil with a SavePicCallback tied to this
 * dialog. From Android 10 on this happens at once; below it, only after a storage-permission
 * grant.
 */
package com.dradator.shopcore.ui

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ui.SavePicCallback
import com.dradator.shopcore.R
import com.dradator.shopcore.utils.AppInfoUtil
import com.dradator.shopcore.utils.ImageFileUtil
import com.dradator.shopcore.utils.ImageLoadUtil
import com.dradator.shopcore.utils.PermissionUtil

class SavePicDialog() : BaseDialogFragment() {

    // The url and text live in the arguments, so the system can recreate the dialog.
    constructor(imageUrl: String, picText: String?) : this() {
        arguments = Bundle().apply {
            putString("imageUrl", imageUrl)
            putString("picText", picText)
        }
    }

    /**
     * Throws if the arguments lack imageUrl, so the dialog must be built with the two-argument
     * constructor.
     */
    val imageUrl: String get() = requireArguments().getString("imageUrl")!!
    val picText: String? get() = requireArguments().getString("picText")

    lateinit var savePicTv: AppCompatTextView
    lateinit var picImg: AppCompatImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.shop_core_dialog_save_pic, container, false)
        savePicTv = rootView.findViewById<AppCompatTextView>(R.id.dsp_tv_save)
        picImg = rootView.findViewById<AppCompatImageView>(R.id.dsp_iv_pic)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener {
            dismiss()
        }

        // A null label leaves the text that the layout defines.
        picText?.let {
            savePicTv.text = picText
        }

        picImg.setOnClickListener {

        }

        savePicTv.setOnClickListener {
            // From Android 10 (API 29) on, saving starts at once. Older versions first ask for
            // WRITE_EXTERNAL_STORAGE and save only in onPermissionSuccess.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                it.context?.apply {
                    ImageFileUtil.saveImageFromUrl(this, imageUrl, SavePicCallback(this, this@SavePicDialog))
                }
                return@setOnClickListener
            } else {
                PermissionUtil(activity, object : PermissionUtil.PerListener {
                    override fun onPermissionSuccess() {
                        saveImage(it.context)
                    }

                    override fun onPermissionFail() {

                    }

                    override fun descriptionRes(): Int {
                        return R.string.shop_core_share_save
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

        }

        ImageLoadUtil.loadImage(imageUrl, picImg, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is read when the dialog is created, so it is set before super.onCreate.
        setStyle(STYLE_NO_TITLE, R.style.shop_core_push_bottom_dialog_style)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.apply {
            // requestFeature must run before the window gets content. The height is integer math
            // on the screen height; for example, 1600 px gives 1600 * 5 / 8 = 1000 px.
            requestFeature(Window.FEATURE_NO_TITLE)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppInfoUtil.getScreenHeight() * 5 / 8)
            setGravity(Gravity.CENTER)
            // A transparent window background, so only the layout's own background shows.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    private fun saveImage(context : Context?) {
        // With a null context nothing is saved.
        context ?: return
        ImageFileUtil.saveImageFromUrl(context, imageUrl, SavePicCallback(context, this@SavePicDialog))
    }
}
