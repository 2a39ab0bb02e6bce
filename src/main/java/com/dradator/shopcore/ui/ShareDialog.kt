/*
 * Shows a bottom sheet of share actions built from a list of ShareItemModel entries, where the
 * numeric type picks the action: 1 and 4 share to WeChat, 2 opens SavePicDialog and 3 copies a
 * link. showInActivity first strips entries of any other type and does not show the dialog if none
 * remain. onViewCreated then fills one button per type with the entry's text and passes the button
 * and entry to bindClickListener. The click handler set there runs the action and dismisses this
 * dialog.
 */
package com.dradator.shopcore.ui

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.dradator.shopcore.R
import com.dradator.shopcore.model.ShareItemModel
import com.dradator.shopcore.model.WeChatMiniShareModel
import wechat.WeChatManager

class ShareDialog(var shareList: ArrayList<ShareItemModel>) : BaseDialogFragment() {

    lateinit var wechatTv: AppCompatTextView
    lateinit var savePicTv: AppCompatTextView
    lateinit var copyLinkTv: AppCompatTextView
    lateinit var closeImg: AppCompatImageView

    /**
     * Assigned only when the list holds a type 1 or 4 entry. Only the click handlers for those
     * same types read it.
     */
    lateinit var weChatHelper: WeChatManager;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.shop_core_dialog_share, container, false)

        wechatTv = rootView.findViewById(R.id.ds_tv_wechat)
        savePicTv = rootView.findViewById(R.id.ds_tv_save_pic)
        copyLinkTv = rootView.findViewById(R.id.ds_tv_copy_link)
        closeImg = rootView.findViewById(R.id.ds_iv_close)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closeImg.setOnClickListener {
            dismiss()
        }

        // Entries are applied in list order, so when two share a type, the later one sets the
        // button's text and click handler.
        shareList.forEach {
            when(it.type) {
                1, 4 -> {
                    weChatHelper = WeChatManager(activity)

                    wechatTv.text = it.text
                    // The WeChat button stays hidden when WeChat is not installed, even though its
                    // text and listener are still set.
                    wechatTv.visibility = if(weChatHelper.isWeChatInstalled) View.VISIBLE else View.GONE

                    bindClickListener(wechatTv, it)
                }
                2 -> {
                    savePicTv.text = it.text
                    savePicTv.visibility = View.VISIBLE

                    bindClickListener(savePicTv, it)
                }
                3 -> {
                    copyLinkTv.text = it.text
                    bindClickListener(copyLinkTv, it)
                    copyLinkTv.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NO_TITLE, R.style.shop_core_push_bottom_dialog_style)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Bottom gravity, with match-parent width and wrap-content height, places the dialog
            // as a full-width sheet along the bottom edge of the screen.
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(R.drawable.shop_core_bg_top_corners)
        }

        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    override fun showInActivity(context: Activity) {
        if(shareList.isEmpty()) {
            return
        }

        // Removing through the iterator shortens the list passed to the constructor in place
        // without a ConcurrentModificationException. For example, types [1, 5, 3] become [1, 3]
        // and the dialog shows, while [5] becomes empty and it does not.
        val iterator = shareList.iterator()
        while (iterator.hasNext()){
           when(iterator.next().type) {
               1, 2, 3, 4 -> {

               }
               else -> iterator.remove()
           }
        }

        if(shareList.isEmpty()) {
            return
        }

        super.showInActivity(context)
    }

    fun bindClickListener(view: AppCompatTextView, shareItemModel: ShareItemModel) {
        view.setOnClickListener {
            when(shareItemModel.type) {
                1, 4 -> {
                    val miniModel = WeChatMiniShareModel().apply {
                        userName = shareItemModel.userName
                        path = shareItemModel.path
                        miniProgramType = shareItemModel.miniProgramType
                        title = shareItemModel.title
                        thumbUrl = shareItemModel.thumbUrl
                        webpageUrl = shareItemModel.webpageUrl
                    }

                    activity?.let {

                        // Both WeChat types copy the same fields into the model; type 4 sends it
                        // as a mini program and type 1 as a webpage. This dialog closes even if no
                        // activity was attached.
                        if(shareItemModel.type == 4) {
                            weChatHelper.shareMiniProgram(it, miniModel);
                        }
                        else {
                            weChatHelper.shareWebpage(it, miniModel);
                        }

                    }
                    dismiss()
                }
                2 -> {
                    // The save dialog needs a host activity; without one, this dialog just closes.
                    var activity = activity
                    if(activity == null) {
                        dismiss()
                        return@setOnClickListener
                    }

                    var savePicDialog = SavePicDialog(shareItemModel.picUrl, shareItemModel.text)
                    savePicDialog.showInActivity(activity)
                    dismiss()
                }
                3 -> {
                    // An empty link copies nothing and shows no toast, but the dialog still
                    // closes.
                    if(shareItemModel.link.isNotEmpty()) {
                        val clip: ClipData = ClipData.newPlainText("text", shareItemModel.link)

                        val clipboard: ClipboardManager? = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                        clipboard?.setPrimaryClip(clip)

                        Toast.makeText(it.context, R.string.shop_core_copy_suc, Toast.LENGTH_SHORT).show()
                    }

                    dismiss()
                }
                else -> {
                    dismiss()
                }
            }
        }
    }
}
