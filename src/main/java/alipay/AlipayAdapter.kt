/*
 * Runs an Alipay payment for a PayAdapter. pay() calls the blocking PayTask.payV2 on a new thread,
 * then posts the result map to a handler on the thread that built the adapter, and the handler
 * reports 0 or -1 to the listener.
 */
package alipay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.dradator.shopcore.adapter.third.PayAdapter

class AlipayAdapter(activity: Activity?) : PayAdapter(activity) {
    /**
     * The adapter must be built on a thread with a Looper, because myLooper() is force-unwrapped
     * here.
     */
    var handler: Handler = Handler(Looper.myLooper()!!,
        Handler.Callback { msg ->
            val payResult = PayResult(msg.obj as Map<String?, String?>)
            // status "9000" is reported as success (0), anything else as failure (-1)
            val success = TextUtils.equals(payResult.resultStatus, "9000")
            listener?.callback(if (success) 0 else -1, "")
            true
        }
    )

    override fun pay(obj: Any?) {
        Thread(Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(obj as String, true)

            val msg = Message()
            msg.obj = result
            handler.sendMessage(msg)
        }).start()
    }
}
