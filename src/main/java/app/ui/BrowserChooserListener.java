package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.dradator.shopcore.R;
import com.dradator.shopcore.ui.TabActivity;

/**
 * Dialog button handler that opens the stored url through a system chooser of apps that can view
 * it. If no app can handle the view intent, it shows a short toast instead.
 */
public final class BrowserChooserListener implements DialogInterface.OnClickListener {
    public final TabActivity activity;
    public final String url;
    public final Context context;

    public BrowserChooserListener(TabActivity activity, String url, Context context) {
        this.activity = activity;
        this.url = url;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        // resolveActivity returns null when no installed app handles ACTION_VIEW for this url, for
        // example when no browser is present. In that case the chooser would have nothing to list.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(browserIntent, activity.getString(R.string.shop_core_select_browser)));
        } else {
            Toast.makeText(context.getApplicationContext(), R.string.shop_core_download_browser, Toast.LENGTH_SHORT).show();
        }
        // Sensors Data tracking of the dialog click runs after either branch.
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
