/*
 * Asks for coarse and fine location, then requests one fresh location fix on the main thread.
 * onLocationChanged turns a good fix into the place JSON and enables the confirm button, or shows
 * the reason text on error. Confirming returns RESULT_OK with that JSON, and onDestroy removes the
 * updates.
 */
package solvilio.uniapp.tencentlocation;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;

import solvilio.uniapp.tencentlocation.abs.AbsMapActivity;

/**
 * The place picker openAddressMap starts: shows the map and the place of the current location
 * fix; confirming finishes with the extra "respond", the JSON text of that place (longitude,
 * latitude, name, as startSingleLocation reports them). Back finishes without a place.
 */
public class SearchPOIActivity extends AbsMapActivity implements TencentLocationListener {
    private TextView placeName;
    private Button confirm;
    private JSONObject place;

    @Override
    protected String[] onRequestPermissions() {
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, TencentMap tencentMap) {
        placeName = findViewById(R.id.place_name);
        confirm = findViewById(R.id.confirm_place);
        // Disabled until a fix arrives, so the click handler never runs with a null place.
        confirm.setEnabled(false);
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("respond", place.toJSONString()));
            finish();
        });
        // Results are delivered on the main looper, so onLocationChanged can update the views
        // directly.
        TencentLocationManager.getInstance(this).requestSingleFreshLocation(null, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // checkMapInvalid comes from AbsMapActivity. When it is true or the fix failed, only the
        // reason is shown, and any place and enabled button from an earlier fix stay as they were.
        if (error != TencentLocation.ERROR_OK || checkMapInvalid()) {
            placeName.setText(reason);
            return;
        }
        // A new object for each good fix, so a later fix replaces the whole place instead of
        // merging into it.
        place = new JSONObject();
        place.put("longitude", location.getLongitude());
        place.put("latitude", location.getLatitude());
        place.put("name", location.getName());
        placeName.setText(location.getName());
        confirm.setEnabled(true);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters this listener from the location manager before the activity goes away.
        TencentLocationManager.getInstance(this).removeUpdates(this);
        super.onDestroy();
    }
}
