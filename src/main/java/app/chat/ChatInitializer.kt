/*
 * Keeps one shared ChatInitializer, created on first use through a nested holder object, and
 * tracks with a single flag whether setup has run. The constructor calls setup with the
 * application context only when BuyerPrefs reports that the privacy policy was agreed. Otherwise a
 * later init, setup or openChatList call sets the flag. Each of these returns early once the flag
 * is true, so only the first call has any effect.
 */
package app.chat

import android.app.Activity
import android.content.Context
import app.ui.AppContextHolder
import com.dradator.shopcore.utils.BuyerPrefs

/**
 * 聊天模块初始化类（Kotlin）
 * 通过静态持有类提供单例，确保只初始化一次
 */
class ChatInitializer {

    /**
     * Set only by setup(Context); once true, every init and setup overload returns at once.
     */
    private var initialized = false

    init {
        // 只有在隐私政策已同意时才自动初始化
        if (BuyerPrefs.isPrivacyAgreed()) {
            setup(AppContextHolder.getAppContext())
        } else {
            initialized = false
        }
    }

    /**
     * 初始化聊天模块
     */
    fun init(context: Activity) {
        if (initialized) {
            return
        }
        setup(context as Context)
    }

    /**
     * 初始化聊天模块
     */
    fun init(context: Activity, toUserId: String) {
        if (initialized) {
            return
        }
        setup(context as Context)
    }

    /**
     * 初始化聊天模块
     */
    fun init(context: Activity, toUserId: String, scene: String, attach: String) {
        if (initialized) {
            return
        }
        setup(context as Context)
    }

    /**
     * 初始化聊天模块（Context 版本）
     * @param context 应用 Context
     */
    fun init(context: Context) {
        if (initialized) {
            return
        }
        setup(context)
    }

    fun setup(context: Activity) {
        if (initialized) {
            return
        }
        setup(context as Context)
    }

    fun setup(context: Context) {
        if (initialized) {
            return
        }
        initialized = true
    }

    /**
     * 打开会话列表（本工程不含聊天界面，只确保模块已初始化）
     */
    fun openChatList(context: Activity) {
        init(context)
    }

    /**
     * A Kotlin object is initialized on first access, so the instance, and its privacy check in
     * init, is created when getInstance is first called.
     */
    private object SingletonHolder {
        val INSTANCE = ChatInitializer()
    }

    companion object {
        @JvmStatic
        fun getInstance(): ChatInitializer {
            return SingletonHolder.INSTANCE
        }
    }
}
