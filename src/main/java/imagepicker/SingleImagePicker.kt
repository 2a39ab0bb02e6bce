/*
 * Picks one image through PickSingleImageContract, launched with a null input.
 */
package imagepicker

import android.net.Uri
import androidx.activity.result.ActivityResultCaller

class SingleImagePicker(
    caller: ActivityResultCaller
): ActivityResultHelper<Void?, Uri?>(
    caller, PickSingleImageContract()
)
