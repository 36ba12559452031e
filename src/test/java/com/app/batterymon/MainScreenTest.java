/*
 * Robolectric tests of the main map screen and its buttons. launchMain grants the location, camera
 * and phone-state permissions and starts MainActivity. fix feeds a simulated GPS fix through the
 * shadow LocationManager, and map pulls the NaverMap out of a MapView so its markers and camera
 * can be checked. fixTime is static state shared by every fix, so each fix carries a later
 * elapsed-realtime stamp than the one before. Each helper idles the main looper after it acts, so
 * callbacks the activity posted have run before the test asserts. ShopTest reuses launchMain, fix
 * and map.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.app.batterymon.activity.ChooseLanguageActivity;
import com.app.batterymon.activity.CustomerServiceActivity;
import com.app.batterymon.activity.MainActivity;
import com.app.batterymon.activity.PhoneLoginActivity;
import com.app.batterymon.activity.RegisterActivity;
import com.app.batterymon.activity.ShopListActivity;
import com.app.batterymon.activity.UserCenterActivity;
import com.app.batterymon.activity.WalletActivity;
import com.app.batterymon.net.bean.response.GetSellerResponse;
import com.app.batterymon.util.SharePreferencesUtil;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.MapView;
import com.naver.maps.map.NaverMap;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.overlay.Marker;
import com.wxh.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J2 main map and J3 main buttons. */
public class MainScreenTest extends AppTestBase {

    /**
     * Elapsed-realtime stamp of the last simulated fix, in nanoseconds. fix adds five seconds to
     * it before each use, so counting from zero the first fix is stamped 5 s, the second 10 s, and
     * so on.
     */
    private static long fixTime;

    /** The main screen with location granted; the map is ready. */
    static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The grants are made before the launch, so the activity holds them from its first
        // lifecycle callback.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = launch(MainActivity.class, null);
        // Runs the tasks the launch queued on the main looper before the activity is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A GPS fix, each a few seconds after the last (the app asks for at most one a second). */
    static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The compound assignment adds 5 s and stores the sum, so stamps strictly grow:
        // 5_000_000_000, then 10_000_000_000. Successive fixes therefore stay farther apart than
        // the one-second request interval.
        location.setElapsedRealtimeNanos(fixTime += 5_000_000_000L);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to listeners on the GPS provider. The idle after it lets any work they
        // posted to the main looper, such as a seller reload, run before fix returns.
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NaverMap map(MapView view) {
        // A one-element array lets the lambda store the map, since a lambda may only capture
        // effectively final locals.
        NaverMap[] map = new NaverMap[1];
        view.getMapAsync(m -> map[0] = m);
        // Idling lets a callback queued on the main looper run. Without it map[0] could still be
        // null on return.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static int sellerMarkers(NaverMap map) {
        int n = 0;
        for (Marker m : map.getMarkers()) {
            // Markers whose tag is not a GetSellerResponse, or that have no tag, are skipped. A
            // map holding one such marker plus four shops counts 4.
            if (m.getTag() instanceof GetSellerResponse) n++;
        }
        return n;
    }

    @Test
    public void fixShowsNearbyShopsReloadsPast100mAndPositionRecentres() {
        MainActivity main = launchMain();
        NaverMap map = map(main.findViewById(R.id.map_view));
        fix(37.4979, 127.0276);
        waitUntil(() -> sellerMarkers(map) == 4);
        assertEquals("Gangnam Station Cafe", ((GetSellerResponse) map.getMarkers().get(1).getTag()).name);
        // The camera follows the first fix, so its target latitude equals the fix's.
        assertEquals(37.4979, map.getCameraPosition().target.latitude, 1e-9);

        // 50 m, then 61 m more: the second fix is 111 m from the last request and reloads.
        fix(37.49835, 127.0276);
        // 0.00045 degrees of latitude is the 50 m step. That is under the 100 m threshold, so
        // getSellerRequest still holds the first request at 37.4979.
        assertEquals(37.4979, main.getSellerRequest.latitude, 1e-9);
        // A marker from the first load is kept to show that the reload replaces markers rather
        // than adding to them.
        Marker first = map.getMarkers().get(1);
        fix(37.4989, 127.0276);
        // 37.4989 is 0.0010 degrees from 37.4979, the 111 m distance. That is past 100 m, so a new
        // request carries the new latitude.
        assertEquals(37.4989, main.getSellerRequest.latitude, 1e-9);
        // The old marker must be gone while the seller count is still 4, not 8.
        waitUntil(() -> !map.getMarkers().contains(first) && sellerMarkers(map) == 4);

        // A fix while the user browses the map leaves the camera; the position button re-centres.
        map.setCameraPosition(new CameraPosition(new LatLng(37.55, 126.92), 14));
        // The camera stays at the browsed 37.55 while the fix at 37.4990 arrives.
        fix(37.4990, 127.0276);
        assertEquals(37.55, map.getCameraPosition().target.latitude, 1e-9);
        // The position button moves the camera to the latest fix, both latitude and longitude.
        main.findViewById(R.id.position).performClick();
        assertEquals(37.4990, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(127.0276, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void stoppingAndReturningKeepsFollowingFixes() {
        // This first screen is launched for its permission grants, so the MainActivity instances
        // built below start with location granted.
        launchMain();
        // Stopped before its map is ready.
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop();
        // setup drives create, start, postCreate, resume and visible, giving a fully shown
        // activity. The instance above was paused and stopped with no idle between, so its map
        // callback had not run when it stopped.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NaverMap map = map(controller.get().findViewById(R.id.map_view));
        fix(37.4979, 127.0276);
        waitUntil(() -> sellerMarkers(map) == 4);
        // restart between stop and resume is the path of returning to a stopped screen. Fixes must
        // still reach the activity after it.
        controller.pause().stop().restart().resume();
        fix(37.4989, 127.0276);
        // 37.4989 is 111 m from the first request, past the 100 m threshold, so the request made
        // after the return carries the new latitude.
        assertEquals(37.4989, controller.get().getSellerRequest.latitude, 1e-9);
    }

    /**
     * Clicks the button and returns the class name of the next activity the shadow recorded.
     * getNextStartedActivity removes that entry, so successive calls check successive starts. If
     * the click starts nothing, it returns null and the call throws NullPointerException.
     */
    private static String opens(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreensLoggedInAndOut() {
        String phone = loggedIn();
        // The server keys the account by 82 plus the phone number, as the wait below reads it.
        MainActivity main = launchMain();
        // Resuming with a login fetches the user info and gives the user a Stripe customer.
        waitUntil(() -> server.state.account("82" + phone).stripeCustomerId != null);
        assertEquals(UserCenterActivity.class.getName(), opens(main, R.id.user));
        assertEquals(WalletActivity.class.getName(), opens(main, R.id.wallet));
        // The scan button starts its activity for a result, so that start is read from
        // getNextStartedActivityForResult instead of through opens.
        main.findViewById(R.id.sacn_code).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // An empty saved token counts as logged out. From here the user and wallet buttons lead to
        // login and registration screens.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, "");
        assertEquals(PhoneLoginActivity.class.getName(), opens(main, R.id.user));
        assertEquals(RegisterActivity.class.getName(), opens(main, R.id.wallet));
        assertEquals(RegisterActivity.class.getName(), opens(main, R.id.sacn_code));
        assertEquals(ShopListActivity.class.getName(), opens(main, R.id.list));
        assertEquals(CustomerServiceActivity.class.getName(), opens(main, R.id.service));
        assertEquals(ChooseLanguageActivity.class.getName(), opens(main, R.id.btnLanguage));
    }

    private static void back(MainActivity main) {
        // Only an ACTION_DOWN back event is dispatched. No ACTION_UP follows it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = launchMain();
        String tip = main.getString(R.string.toast_exit_tip);
        // The first back shows the exit tip and keeps the screen open.
        back(main);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window. The next back therefore counts as a first press
        // again and shows the tip rather than exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Clearing the toasts proves the tip seen next is a fresh one.
        ShadowToast.reset();
        back(main);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This press comes at once after the last, well inside two seconds, so the screen
        // finishes.
        expectExit(() -> back(main));
        assertTrue(main.isFinishing());
    }
}
