package imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

class PickMultipleImagesContract : ActivityResultContract<Int, List<Uri>>() {
    /**
     * On Android 13 and later, input caps the number of selections. The older picker ignores it
     * and only enables multi-select.
     */
    override fun createIntent(context: Context, input: Int): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent(MediaStore.ACTION_PICK_IMAGES)
                .putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, input)
                .setType("image/*")
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                .setType("image/*")
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
        // One selection arrives in data and several arrive in clipData, which is read first as a
        // picker may also set data. A cancelled or empty result gives an empty list, never null.
        return intent?.takeIf { resultCode == Activity.RESULT_OK }.run {
            val uri = this?.data
            if (uri != null && this?.clipData == null) return listOf(uri)
            val clipData = this?.clipData
            return if (clipData != null && clipData.itemCount > 0) {
                (0 until clipData.itemCount).map { clipData.getItemAt(it).uri }
            } else {
                emptyList()
            }
        }
    }
}
