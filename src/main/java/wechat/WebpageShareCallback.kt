/*
 * Takes the loaded thumbnail bytes and sends WeChat a web page link, with title and thumbnail, to
 * a chat session, using the manager's API and a "webpage" transaction id.
 */
package wechat

import com.dradator.shopcore.model.WeChatMiniShareModel
import com.dradator.shopcore.utils.CommonCallBack
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

class WebpageShareCallback(
    private val shareModel: WeChatMiniShareModel,
    private val manager: WeChatManager
) : CommonCallBack<ByteArray> {
    /**
     * Relies on manager.api being initialized, which shareWebpage ensures by checking the app id
     * before loading the image.
     */
    override fun callback(data: ByteArray) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareModel.webpageUrl
        val msg = WXMediaMessage(webpage)
        msg.title = shareModel.title
        msg.thumbData = data

        val req = SendMessageToWX.Req()
        req.transaction = manager.createTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        manager.api.sendReq(req)
    }

    override fun cancel() {

    }
}
