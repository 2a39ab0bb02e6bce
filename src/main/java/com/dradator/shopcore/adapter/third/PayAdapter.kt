/*
 * Defines the common base for payment adapters: each one keeps the Activity it was built with and
 * an optional result listener, and subclasses carry out pay(). The nested factory picks the
 * adapter from a PayType, so callers build an adapter, set its listener, and then call pay().
 */
package com.dradator.shopcore.adapter.third

import alipay.AlipayAdapter
import android.app.Activity
import android.content.Context
import pay.EmptyPayAdapter
import wechat.WeChatAdapter

abstract class PayAdapter(activity: Activity?) {
    enum class PayStatus {
        Default,
        Paying,
        Paid,
        Failed,
        UnKnown
    }

    private var status = PayStatus.Default
    private var context: Context? = null
    /**
     * The cast cannot fail, because context is only ever assigned from the Activity passed to the
     * constructor.
     */
    val activity : Activity?
        get() = if (context == null) null else context as Activity
    var listener: IPayListener? = null
        private set

    init {
        this.context = activity
    }

    open fun setPayListener(iPayListener: IPayListener) {
        listener = iPayListener
    }

    abstract fun pay(data: Any?)

    /**
     * Does nothing by default, so adapters that hold no resources need not override it.
     */
    open fun release() {}

    class PayAdapterFactory {
        companion object {
            @JvmStatic
            fun create(type: PayType?, activity: Activity?): PayAdapter {
                return when (type) {
                    PayType.WECHAT -> WeChatAdapter(activity)
                    PayType.ALIPAY -> AlipayAdapter(activity)
                    else -> EmptyPayAdapter(activity)
                }
            }
        }
    }
}
