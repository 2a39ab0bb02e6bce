/*
 * Picks several images through PickMultipleImagesContract, with the Int input giving the maximum
 * count.
 */
package imagepicker

import android.net.Uri
import androidx.activity.result.ActivityResultCaller

class MultipleImagePicker(
    caller: ActivityResultCaller
): ActivityResultHelper<Int, List<Uri>>(
    caller, PickMultipleImagesContract()
)
