/*
 * Bridges Tencent location services and a POI search screen to the uni-app JavaScript layer. JS
 * calls initLocation to build the shared manager and request, then startSingleLocation; a fix
 * arrives in onLocationChanged, which caches coordinates and name in fields and broadcasts them as
 * a global event. Permission helpers request or check the location permissions. openAddressMap
 * stores the JS callback and starts SearchPOIActivity, and onActivityResult hands that activity's
 * JSON reply back through the stored callback.
 */
package solvilio.uniapp.tencentlocation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;

public class Tencentlocation extends UniModule implements TencentLocationListener {
    /**
     * Index 1 is the fine-location permission, which checkLocationPermissionFn reads directly, so
     * reordering this array changes what that check reports.
     */
    private static String[] permissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
    };
    //申请权限请示
    final int REQUEST_CODE = 11111;
    /**
     * Matched in onActivityResult to recognise replies from SearchPOIActivity; it differs from
     * REQUEST_CODE so the two request kinds stay apart.
     */
    public final static int MAP_ADDRESS_REQUEST_CODE = 11112;

    /**
     * Set by openAddressMap and read by onActivityResult; a second openAddressMap call replaces
     * the earlier callback, so only the latest caller gets a reply.
     */
    UniJSCallback callback;
    Double longitude=null,latitude=null;
    String  name=null;
    private TencentLocationRequest locationRequest;
    private TencentLocationManager mLocationManager;

    @UniJSMethod(uiThread = true)
    public void requestPermissions() {
        // The cast assumes the instance context is an Activity.
        if (mUniSDKInstance.getContext() != null) {
            PermissionControler.requestPermissions((Activity) mUniSDKInstance.getContext(), permissions, REQUEST_CODE);
        }
    }


    @UniJSMethod(uiThread = true)
    public void startSingleLocation() {
        // Requires initLocation to have run first; otherwise both mLocationManager and
        // locationRequest are null. The fix is delivered to this object's onLocationChanged on the
        // main looper.
        mLocationManager.requestSingleFreshLocation(locationRequest,  this,
                Looper.getMainLooper());
    }

    @UniJSMethod(uiThread = false)
    public void checkLocationPermissionFn(UniJSCallback callback) {
        if (callback != null) {
            Activity activity = (Activity) mUniSDKInstance.getContext();

            // Only fine location is tested, so an app holding just coarse location gets "DENIED".
            int hasPermission = mUniSDKInstance.getContext().checkCallingOrSelfPermission(permissions[1]);
            String permissionStr = hasPermission == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED";
            callback.invoke(permissionStr);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                "android.permission.ACCESS_FINE_LOCATION".equals(permission);
            }
        }
        // Forwarded to the superclass for every request code, including REQUEST_CODE.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @UniJSMethod(uiThread = true)
    public void initLocation() {
        mLocationManager = TencentLocationManager.getInstance(mUniSDKInstance.getContext());

        // 设置坐标系为 gcj-02
        mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        // One request object is built here and reused by every startSingleLocation call.
        locationRequest = TencentLocationRequest.create();
        // Interval in milliseconds: 1000 means one second.
        locationRequest.setInterval(1000);
        //设置请求级别
        locationRequest.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
        //是否允许使用GPS  true为允许
        locationRequest.setAllowGPS(true);
        //设置允许返回角度
        locationRequest.setAllowDirection(true);
        locationRequest.setIndoorLocationMode(true);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Failed fixes are dropped, so JS gets no event and no error.
        if (error != TencentLocation.ERROR_OK) {
            return;
        }
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        name=location.getName();
        // JS receives a map with keys longitude, latitude and name under the global event
        // "onLocationChanged"; name may be null.
        HashMap<String, Object> params = new HashMap<>();
        params.put("longitude",longitude);
        params.put("latitude",latitude);
        params.put("name",name);
        mUniSDKInstance.fireGlobalEventCallback("onLocationChanged", params);
    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    //读取定位信息
    public void showLocationInfo(TencentLocation tencentLocation) {
        // Overwrites the same cached fields that onLocationChanged updates.
        longitude = tencentLocation.getLongitude(); // 经度
        latitude = tencentLocation.getLatitude();   // 纬度
        tencentLocation.getAccuracy(); // 精度
        tencentLocation.getAddress();      // 地址信息
        tencentLocation.getAltitude();  // 海拔信息
        tencentLocation.getAreaStat();  // 行政区编码
        tencentLocation.getBearing();     // 方向信息
        tencentLocation.getDirection();// 方向信息


        tencentLocation.getCity();             // 城市
        tencentLocation.getCityCode();             // 城市编码
        tencentLocation.getCityPhoneCode();             //城市区号

        tencentLocation.getCoordinateType();
        tencentLocation.getDistrict();             //区域
        tencentLocation.getElapsedRealtime();
        tencentLocation.getGPSRssi();
        tencentLocation.getIndoorBuildingFloor();
        tencentLocation.getIndoorBuildingId();
        tencentLocation.getIndoorLocationType();
        tencentLocation.getName();            //地点名称

        tencentLocation.getNation();            // 国家
        tencentLocation.getPoiList();           //Poi列表


        tencentLocation.getProvider();             //来源
        tencentLocation.getProvince();             //省份
        tencentLocation.getSpeed();               //速度
        tencentLocation.getStreet();     //街道
        tencentLocation.getStreetNo(); //门牌号

        tencentLocation.getTime();                 //时间
        tencentLocation.getTown();               // 乡镇
        tencentLocation.getVillage();       // 村庄
    }

    //获取地址信息
    @UniJSMethod(uiThread = true)
    public void openAddressMap(JSONObject param, UniJSCallback callback) {
        if (mUniSDKInstance.getContext() != null) {
            this.callback = callback;
            Activity activity = (Activity) mUniSDKInstance.getContext();
            // The result returns asynchronously through onActivityResult under
            // MAP_ADDRESS_REQUEST_CODE.
            Intent intent = new Intent(activity, SearchPOIActivity.class);
            activity.startActivityForResult(intent, MAP_ADDRESS_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A reply counts only when it has our request code and a "respond" extra; anything else,
        // including a closed screen with no intent, goes to the superclass and the stored callback
        // is never invoked.
        if (requestCode == MAP_ADDRESS_REQUEST_CODE && intent != null && intent.hasExtra("respond")) {
            String respond = intent.getStringExtra("respond");
            if (callback != null) {
                // The extra must be a JSON object string; fastjson's parseObject throws on
                // malformed text.
                callback.invoke(JSON.parseObject(respond));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
