package imagepicker

import android.app.Activity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

/**
 * Wraps one registered launcher and routes each result to the callback given at launch.
 */
open class ActivityResultHelper<I, O>(
    caller: ActivityResultCaller,
    contract: ActivityResultContract<I, O>
) {
    /**
     * Registered at construction, so AndroidX requires the helper to be created before its caller
     * reaches STARTED.
     */
    private val launcher: ActivityResultLauncher<I> = caller.registerForActivityResult(
        contract
    ) {
        callback?.onActivityResult(it)
    }

    /**
     * Null until launch: a helper rebuilt with its recreated activity drops the result of a launch
     * made before.
     */
    private var callback: ActivityResultCallback<O>? = null

    /**
     * Each launch replaces the stored callback, so a result goes to the most recent callback.
     */
    fun launch(input: I, callback: ActivityResultCallback<O>) {
        this.callback = callback
        launcher.launch(input)
    }

    companion object {
        /**
         * The pickers register with their activity when they are built, so there is nothing left
         * to bind once the activity has its content view.
         */
        @JvmStatic
        fun bindActivity(activity: Activity) {
        }
    }
}
