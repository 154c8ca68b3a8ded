/*
 * Tests how the page bridge reads the device position kept by MapManager, and the map-picker
 * behind appOpenTheMap. Robolectric shadows stand in for the device: simulated GPS fixes, and a
 * geocoder that returns one fixed address for any coordinates. Locating depends on the location
 * permission: granted earlier, granted or refused on the permission screen, or stopped when the
 * activity is destroyed. The map tests install fake map packages and check the dialog, the started
 * intent and the toasts.
 */
package com.braberen.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.braberen.health.pojo.MapBean;
import com.braberen.health.pojo.WebViewJavaScriptImp;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.utils.MapManager;
import com.braberen.health.utils.SPUtils;
import com.yanzhenjie.permission.PermissionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The device's position through MapManager, and the map list (appOpenTheMap). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private Application app;
    private ShadowLocationManager device;
    private MockWebServer server;

    /** The device's geocoding service: the address of every position. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static so setUp can refill it before each test; it is returned for every coordinate, and
         * maxResults is ignored.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // Replaces MapManager's static MapBean so positions and addresses from an earlier test do
        // not carry over.
        java.lang.reflect.Field bean = MapManager.class.getDeclaredField("mapBean");
        bean.setAccessible(true);
        bean.set(null, new MapBean());
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AppHarness.useServer(server.url("/").toString());
        AppHarness.laterRun();
        device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Enables the GPS provider, so the positions simulated later are delivered to registered
        // listeners.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The address has an address line and a postal code but no area code.
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "广东省广州市天河区体育西路1号");
        address.setPostalCode("510620");
        DeviceGeocoder.addresses.clear();
        DeviceGeocoder.addresses.add(address);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void earlierGrantedPermissionLocatesAtStartAndThePageReadsThePosition() {
        // The saved flag together with a granted permission makes WebActivity locate at start
        // without asking again.
        SPUtils.putBoolean(app, "is_request_permission", true);
        shadowOf(app).grantPermissions(FINE);
        WebActivity activity = AppHarness.startWebActivity().get();
        WebViewJavaScriptImp page = AppHarness.bridge(activity);
        // No fix has arrived yet: the bridge returns 440100 for the locate value and an empty
        // coordinate string.
        assertEquals("440100", page.appGetLocateValue());
        assertEquals("", page.appSupplyLatitudeAndLongitude());

        // Two seconds after start, the activity tells the page to fetch the native address.
        AppHarness.advance(2000);
        assertEquals("javascript:getNativeAddress()", AppHarness.loadedUrl(activity));
        device.simulateLocation(location(23.13, 113.32));
        AppHarness.idle();
        assertEquals("440100", page.appGetLocateValue()); // no area code here, and a postal code is none
        assertEquals("广东省广州市天河区体育西路1号", page.appDetailAddress());
        assertEquals("广东省广州市天河区体育西路1号", page.appDetailAddress(0));
        // Coordinates are reported as latitude, comma, longitude.
        assertEquals("23.13,113.32", page.appSupplyLatitudeAndLongitude());
    }

    @Test
    public void locatingFollowsThePermissionAskedForAnEmptyAddressAndThroughAppStartLocate() {
        ActivityController<WebActivity> controller = AppHarness.startWebActivity();
        WebActivity activity = controller.get();
        WebViewJavaScriptImp page = AppHarness.bridge(activity);
        drainStartedActivities();

        assertNull(page.appDetailAddress(0)); // no address yet: the permission is asked for (what 97)
        AppHarness.idle();
        // Denies the request on the permission screen and runs the queued callbacks, after which
        // the page is told the user refused.
        answerPermission(false);
        assertEquals("javascript:userRefuseLocate()", AppHarness.loadedUrl(activity));
        device.simulateLocation(location(23.13, 113.32));
        AppHarness.idle();
        assertEquals("440100", page.appGetLocateValue()); // refused: nothing listens

        drainStartedActivities();
        // Asking again through appStartLocate opens the permission screen again; the permission is
        // granted on the shadow as well as in the screen's answer.
        page.appStartLocate(0);
        shadowOf(app).grantPermissions(FINE);
        answerPermission(true);
        device.simulateLocation(location(22.54, 114.05));
        AppHarness.idle();
        assertEquals("22.54,114.05", page.appSupplyLatitudeAndLongitude());
        AppHarness.advance(2000);
        assertEquals("javascript:getNativeAddress()", AppHarness.loadedUrl(activity));

        // on a device the WebView allows CookieSyncManager.getInstance(), which onDestroy calls
        android.webkit.CookieSyncManager.createInstance(app);
        controller.pause().stop().destroy(); // MapManager.stop
        // After the activity is destroyed this fix must be ignored, so the last position stays.
        device.simulateLocation(location(1.5, 2.25));
        AppHarness.idle();
        assertEquals("22.54,114.05", MapManager.getLatitudeAndLongitude());
    }

    @Test
    public void appOpenTheMapListsTheInstalledMapsAndStartsThePickedOne() {
        install("com.autonavi.minimap");
        install("com.tencent.map");
        WebActivity activity = AppHarness.startWebActivity().get();
        drainStartedActivities();
        // The arguments are longitude, then latitude, then the place name; the call returns an
        // empty string and shows the picker.
        assertEquals("", AppHarness.bridge(activity).appOpenTheMap("113.32", "23.13", "市第一人民医院"));
        AppHarness.idle();

        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals("市第一人民医院", ((TextView) list.findViewById(R.id.tv_tip)).getText().toString());
        // Installed maps fill the dialog's buttons in order, first button then second.
        assertEquals("高德地图", ((TextView) list.findViewById(R.id.bt_one)).getText().toString());
        TextView tencent = list.findViewById(R.id.bt_two);
        assertEquals("腾讯地图", tencent.getText().toString());
        tencent.performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.map", map.getPackage());
        // The started intent targets the second map package, with latitude before longitude in its
        // data.
        assertTrue(map.getDataString(), map.getDataString().startsWith("qqmap://map/marker?marker=coord:23.13,113.32;title:"));
    }

    @Test
    public void appOpenTheMapRefusesNonNumbersAndSaysWhenNoMapIsInstalled() {
        WebActivity activity = AppHarness.startWebActivity().get();
        WebViewJavaScriptImp page = AppHarness.bridge(activity);
        // A non-numeric or empty coordinate is rejected with an error string and shows no toast.
        assertEquals("参数有误", page.appOpenTheMap("12abc", "23.13", "医院"));
        assertEquals("参数有误", page.appOpenTheMap("113.32", "", "医院"));
        AppHarness.idle();
        assertNull(ShadowToast.getLatestToast());

        // A negative value is accepted as a number; with no map package installed a toast reports
        // that no map app is present.
        assertEquals("", page.appOpenTheMap("-113", "23.13", "医院"));
        AppHarness.idle();
        assertEquals("您尚未安装地图应用", ShadowToast.getTextOfLatestToast());
    }

    /** The system's answer to the permission request that AndPermission's screen made. */
    private void answerPermission(boolean granted) {
        // Expects the next started activity to be AndPermission's PermissionActivity, then builds
        // that screen from the same intent.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Answers with request code 1 for the fine-location permission, then idles so the
        // library's callback reaches MapManager.
        screen.onRequestPermissionsResult(1, new String[]{FINE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        AppHarness.idle();
    }

    private void drainStartedActivities() {
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

}
