package app.ui;

import android.content.Context;
import android.widget.Toast;

import com.dradator.shopcore.R;
import com.dradator.shopcore.ui.SavePicDialog;
import com.dradator.shopcore.utils.ImageUtil;

/**
 * Receives the outcome of an ImageUtil save and shows a short success or failure toast. It then
 * dismisses the save dialog in both cases.
 */
public final class SavePicCallback implements ImageUtil.SaveCallback {
    public final Context context;
    public final SavePicDialog dialog;


    public SavePicCallback(Context context, SavePicDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void saveResult(boolean success) {
        Toast.makeText(context, success ? R.string.shop_core_save_suc : R.string.shop_core_save_fail, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
