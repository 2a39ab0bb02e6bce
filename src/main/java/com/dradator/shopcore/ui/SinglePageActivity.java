/*
 * Hosts one web page in a CordovaFragment built from the launching intent's "url" and
 * "navigationStyle" extras, and forwards screen URL, tracking properties, activity results, new
 * intents, window focus and saved state to it. onCreate first looks for a fragment already
 * registered under the tag "CordovaFragment" and only builds and adds a new one when none exists.
 * onSaveInstanceState stores the fragment under that same tag so the lookup finds it after
 * recreation. onResume counts resumes and finishes the activity on a later resume when the url has
 * a certain prefix.
 */
package com.dradator.shopcore.ui;

import app.ui.BaseActivity;

import app.window.WindowHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.dradator.shopcore.R;
import com.dradator.shopcore.model.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglePageActivity extends BaseActivity implements ISALog {
    public DragView dragView;
    /**
     * Set in onCreate, either to the fragment restored under the tag or to a new one; the
     * delegating methods below read it.
     */
    public CordovaFragment fragment;
    /**
     * Empty unless onCreate builds a new fragment from the intent; after a recreation that finds
     * the restored fragment it stays empty, so the onResume check cannot fire.
     */
    public String url = "";
    /**
     * Counts resumes that did not finish the activity; the first resume moves it from 0 to 1, so
     * the close check can only pass from the second resume on.
     */
    public int resumeCount = 0;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        new WindowHelper(getWindow());
    }

    public Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    @Override
    public final CordovaFragment getCurrentSQShopFragment() {
        return fragment;
    }

    @Override
    public final String getScreenUrl() {
        if (fragment != null) {
            return fragment.getScreenUrl();
        }
        return null;
    }

    @Override
    public final JSONObject getTrackProperties() throws JSONException {
        if (fragment != null) {
            return fragment.getTrackProperties();
        }
        return null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        fragment.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_core_activity_single_page);

        dragView = findViewById(R.id.asp_drag);
        // isDebug returns an int, and only the value 1 shows the view; otherwise the layout's
        // visibility is kept.
        if (Debug.isDebug() == 1) {
            dragView.setVisibility(View.VISIBLE);
        }
        dragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DebugDialog().showInActivity(SinglePageActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // Looking up by tag first avoids adding a second fragment when the fragment manager
        // restored one after a configuration change.
        fragment = (CordovaFragment) getSupportFragmentManager().findFragmentByTag(
                "CordovaFragment");
        if (fragment == null) {
            String style = "";
            Bundle extras = getIntentExtras();
            if (extras != null) {
                url = extras.getString("url", "");
                // A url containing "titlestyle=custom" overrides the navigationStyle extra, e.g.
                // "…?titlestyle=custom" gives "custom"; with no extras both url and style stay
                // empty strings instead of "default".
                style = extras.getString("navigationStyle","default");
                if(url.contains("titlestyle=custom")) {
                    style = "custom";
                }
            }
            fragment = new CordovaFragment(url, style);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.asp_fragment, fragment, "CordovaFragment");
            // RESUMED is the highest cap, so the fragment can follow the activity through its full
            // lifecycle.
            transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            transaction.commit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fragment.forwardNewIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An Alipay QR page closes itself when the user comes back to it
        if (!TextUtils.isEmpty(url)
                && url.startsWith("https://qr.alipay.") && resumeCount > 0) {
            finish();
            return;
        }
        // Example: first resume, count 0, no finish, count becomes 1; on returning, count 1 > 0
        // and a matching url finishes.
        resumeCount++;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Registers the fragment under the tag onCreate looks up, then lets the fragment add its
        // own state to the same bundle.
        getSupportFragmentManager().putFragment(outState, "CordovaFragment", fragment);
        fragment.onSaveInstanceState(outState);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        fragment.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void setSATrackProperties(JSONObject properties) {
        if (fragment != null){
            fragment.setSATrackProperties(properties);
        }
    }
}
