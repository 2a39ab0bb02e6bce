/*
 * Works as a one-shot location listener: the first fix unregisters it from locationUtil's manager
 * and then calls LocationUtil.dispatchLastLocation. Status and provider changes are ignored.
 */
package com.dradator.shopcore.utils

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class LocationChangeListener(val locationUtil: LocationUtil) : LocationListener {
    override fun onLocationChanged(location: Location) {
        locationUtil.locationManager.removeUpdates(this)
        LocationUtil.dispatchLastLocation(locationUtil)
    }


    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
