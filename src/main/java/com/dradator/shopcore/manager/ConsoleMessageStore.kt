/*
 * Keeps an in-memory list of web console messages in a shared instance. Each add or clear posts an
 * EventBus event (7 or 8) so that views showing the list can refresh.
 */
package com.dradator.shopcore.manager

import android.webkit.ConsoleMessage
import com.dradator.shopcore.model.MessageEvent
import org.greenrobot.eventbus.EventBus

class ConsoleMessageStore {

    val messages = arrayListOf<ConsoleMessage>()

    private object InstanceHolder {
        val INSTANCE = ConsoleMessageStore()
    }

    fun clear() {
        messages.clear()
        EventBus.getDefault().post(MessageEvent(8))
    }

    fun addMessage(info: ConsoleMessage) {
        messages.add(info)
        EventBus.getDefault().post(MessageEvent(7))
    }

    fun logMessage(msg: String, page: String) {
        // A plain text log is wrapped as a TIP-level console message with line number 0.
        addMessage(ConsoleMessage(msg, page, 0, ConsoleMessage.MessageLevel.TIP))
    }

    companion object {
        @JvmStatic
        fun getInstance(): ConsoleMessageStore {
            return InstanceHolder.INSTANCE
        }
    }
}
