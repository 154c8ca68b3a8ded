/*
 * Tracks the device position with the platform LocationManager and keeps the latest fix, with a
 * reverse-geocoded address, in one static MapBean that the getters read. init must run before
 * start, which subscribes one shared listener to every enabled provider with updates delivered on
 * the main looper; stop removes that listener from all of them. Each fix is wrapped in an
 * AMapLocation, given the bean's current region code, filled from the first Geocoder result when
 * there is one, and stored into the bean.
 */
package com.braberen.health.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.braberen.health.pojo.MapBean;

import java.util.List;
import java.util.Locale;

/**
 * 定位：从系统 LocationManager 取位置，用 Geocoder 补全地址，结果放在 MapBean（Geocoder 不给区域码，区域码保持 MapBean 的 440100）。
 */
public class MapManager {
    /**
     * Minimum time between updates for each provider; the distance filter passed with it is 0
     * metres.
     */
    private static final long MIN_TIME_MS = 10 * 1000;
    private static LocationManager locationManager;
    private static Context appContext;
    /**
     * Shared by all callers and updated through setMap on every fix.
     */
    private static MapBean mapBean = new MapBean();

    /**
     * Only position changes matter; provider status and on/off events are ignored.
     */
    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts listening; without the location permission it does nothing. */
    @SuppressLint("MissingPermission")
    public static void start() {
        // Calling start before init does nothing.
        if (locationManager == null) {
            return;
        }
        try {
            // getProviders(true) lists only the providers enabled right now, so one enabled later
            // is not used until start runs again.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            MyLog.e("定位权限未授予");
        }
    }

    public static void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private static void onLocation(Location location) {
        AMapLocation mapLocation = new AMapLocation(location);
        mapLocation.setAdCode(mapBean.getAdCode());
        try {
            // Geocoder does a blocking lookup here on the main looper thread; a failure or empty
            // result still stores the fix, only without address, province and city.
            List<Address> addresses = new Geocoder(appContext, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                mapLocation.setAddress(address.getAddressLine(0));
                mapLocation.setProvince(address.getAdminArea());
                mapLocation.setCity(address.getLocality());
            }
        } catch (Exception e) {
            MyLog.e("地址解析失败：" + e);
        }
        mapBean.setMap(mapLocation);
    }

    public static String getAdCode() {
        return mapBean.getAdCode();
    }

    public static String getAddress() {
        return mapBean.getAddress();
    }

    public static String getLatitudeAndLongitude() {
        return mapBean.getLatitudeAndLongitude();
    }
}
