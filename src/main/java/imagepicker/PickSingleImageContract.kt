/*
 * Builds the intent that picks one image, and reads back its Uri. From Android 13 it uses the
 * system photo picker, and on earlier versions it uses the document picker filtered to image
 * types.
 */
package imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

class PickSingleImageContract : ActivityResultContract<Void?, Uri?>() {
    /**
     * The input carries nothing and is not read.
     */
    override fun createIntent(context: Context, input: Void?): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent(MediaStore.ACTION_PICK_IMAGES)
                .setType("image/*")
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT)
                .setType("image/*")
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // Returns null when the result is not RESULT_OK, when no intent came back, or when the
        // intent has no data Uri.
        return intent?.takeIf { resultCode == Activity.RESULT_OK }?.data
    }
}
