/*
 * Takes the loaded thumbnail bytes and sends them to WeChat as a mini program card in a chat
 * session, copying the link, type, user name, path and title from the share model.
 */
package wechat

import com.dradator.shopcore.model.WeChatMiniShareModel
import com.dradator.shopcore.utils.CommonCallBack
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

class MiniProgramShareCallback(
    private val shareModel: WeChatMiniShareModel,
    private val manager: WeChatManager
) : CommonCallBack<ByteArray> {
    /**
     * Uses manager.api directly, so this callback only works after the manager has initialized its
     * API; shareMiniProgram ensures this by returning early when no app id is set.
     */
    override fun callback(data: ByteArray) {
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl =
            shareModel.webpageUrl
        miniProgramObj.miniprogramType =
            shareModel.miniProgramType
        miniProgramObj.userName =
            shareModel.userName
        miniProgramObj.path =
            shareModel.path

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = shareModel.title
        msg.thumbData = data

        val req = SendMessageToWX.Req()
        req.transaction = manager.createTransaction("miniProgram")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        manager.api.sendReq(req)
    }

    override fun cancel() {

    }
}
