/*
 * Returns a location lookup's result to a Cordova caller: a failure message goes to error, while
 * coordinates go to success as a JSON object with "latitude" and "longitude".
 */
package app.callback;

import com.dradator.shopcore.utils.LocationUtil;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationCallback implements LocationUtil.AddressCallback {
    public final CallbackContext callbackContext;

    public LocationCallback(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void fail(String msg) {
        callbackContext.error(msg);
    }

    @Override
    public void onGetLocation(double latitude, double longitude) {
        JSONObject latLng = new JSONObject();
        try {
            latLng.put("latitude", latitude);
            latLng.put("longitude", longitude);
            callbackContext.success(latLng);
        } catch (JSONException e) {
            e.printStackTrace();
            // Even if building the object fails, the caller still gets one reply.
            callbackContext.error(e.getMessage());
        }
    }
}
