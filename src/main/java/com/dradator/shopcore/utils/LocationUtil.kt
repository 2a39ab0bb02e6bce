/*
 * Obtains the device's latitude and longitude and reports them, or a failure message, through an
 * AddressCallback. Constructing the object stores the callback and fetches the LocationManager. It
 * also removes pending updates on ON_DESTROY when the activity is a LifecycleOwner, and then calls
 * requestLocation right away. requestLocation reports a cached GPS or network fix at once through
 * dispatchLastLocation; otherwise it registers the listener for GPS updates. lastLocation holds
 * the fix that these steps share.
 */
package com.dradator.shopcore.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.callback.LocationCallback

class LocationUtil(context: Activity, addressCallback: LocationCallback) {

    /**
     * onGetLocation receives the coordinates of a fix. fail receives a short fixed message when
     * permission or the GPS provider is missing.
     */
    interface AddressCallback {
        fun onGetLocation(lat: Double, lng: Double)
        fun fail(err: String)
    }

    lateinit var context: Context
    lateinit var locationListener: LocationChangeListener
    private lateinit var addressCallback: AddressCallback
    lateinit var locationManager: LocationManager
    /**
     * Set by requestLocation and null until one of the last-known lookups returns a fix.
     */
    var lastLocation: Location? = null

    companion object {
        @JvmStatic
        fun dispatchLastLocation(locationUtil: LocationUtil) {
            val location = locationUtil.lastLocation
            if (location == null) {
                locationUtil.requestLocation()
            } else {
                val latitude = location.latitude
                val longitude = location.longitude

                locationUtil.addressCallback.onGetLocation(latitude, longitude)
            }
        }
    }

    init {
        this.context = context
        // The callback is set before requestLocation below runs, because that call can report
        // success or failure synchronously while the constructor is still running.
        setAddressCallback(addressCallback)
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationListener =
            LocationChangeListener(
                this
            )
        // GPS updates still awaited when the activity is destroyed stop with it.
        (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) locationManager.removeUpdates(locationListener)
        })
        requestLocation()
    }

    @SuppressLint("MissingPermission")
    fun requestLocation() {
        // Only coarse location permission is checked. Without it the callback gets a failure and
        // nothing is requested.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            addressCallback.fail("没有权限")
            return
        }
        //获取所有可用的位置提供器
        val providers = locationManager.getProviders(true)
        // getProviders(true) lists only enabled providers, so this branch needs GPS switched on. A
        // device with only network location enabled takes the else path.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            println("=====GPS_PROVIDER=====")
            val provider = LocationManager.GPS_PROVIDER
            //获取Location
            lastLocation = locationManager.getLastKnownLocation(provider)
            // Falls back to the network provider's cached fix when GPS has none.
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            if (lastLocation != null) {
                //不为空,显示地理位置经纬度
                println("==显示当前设备的位置信息==")
                dispatchLastLocation(this)
            } else {
                // With no cached fix from either provider, this asks for GPS updates at most every
                // 5000 ms and after 10 m of movement, delivered to locationListener. No callback
                // fires on this path.
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 5000, 10f,
                    locationListener
                )
            }

        } else {

            println("=====NO_PROVIDER=====")
            //提示用户设置
            val intent = Intent()
            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
            // Opens the system location settings screen, then reports failure at once without
            // waiting for the user to return.
            context.startActivity(intent)

            addressCallback.fail("定位失败")
        }
    }


    /**
     * Replaces the receiver for later results, including those sent by dispatchLastLocation.
     */
    fun setAddressCallback(addressCallback: LocationCallback) {
        this.addressCallback = addressCallback
    }
}
