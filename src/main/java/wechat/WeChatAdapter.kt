/*
 * Adapts WeChatManager to the PayAdapter interface by forwarding payments and the pay listener to
 * it.
 */
package wechat

import android.app.Activity
import com.dradator.shopcore.adapter.third.IPayListener
import com.dradator.shopcore.adapter.third.PayAdapter

class WeChatAdapter(activity: Activity?) : PayAdapter(activity) {
    var manager: WeChatManager? = WeChatManager(activity)

    override fun setPayListener(listener: IPayListener) {
        super.setPayListener(listener)
        manager?.payListener = listener
    }

    override fun pay(obj: Any?) {
        manager?.pay(obj)
    }

    /**
     * Drops the manager's EventBus subscription, after which payment results are no longer
     * delivered.
     */
    override fun release() {
        manager?.unregisterListener()
    }
}
