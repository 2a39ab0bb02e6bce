/*
 * Passes WeChat SDK results to the default EventBus as MessageEvent objects, tagged 4 for login
 * responses, 3 for payment responses and 10 for the mini-program payment string, so subscribers
 * tell them apart by that code.
 */
package com.dradator.shopcore.utils

import com.dradator.shopcore.model.MessageEvent
import com.tencent.mm.opensdk.modelbase.BaseResp

import org.greenrobot.eventbus.EventBus

class ThirdHelper private constructor() {
    companion object {
        @JvmStatic
        fun wechatLogin(resp: BaseResp) {
            EventBus.getDefault().post(MessageEvent(4, resp))
        }

        @JvmStatic
        fun wechatPay(resp: BaseResp) {
            EventBus.getDefault().post(MessageEvent(3, resp))
        }

        @JvmStatic
        fun wechatMiniPay(resp: String) {
            EventBus.getDefault().post(MessageEvent(10, resp))
        }
    }
}
