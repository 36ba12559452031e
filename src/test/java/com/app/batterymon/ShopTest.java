/*
 * Robolectric tests of the shop list, shop detail and route map screens, reached from the main
 * screen that MainScreenTest sets up. openList launches the main screen, gives it a fix south of
 * Gangnam and waits for its seller request. It then opens the list through the list button and
 * waits for four rows with stock loaded. openGangnam opens the first row's detail from there. rows
 * keeps only RecyclerView children with the row id, and those children are the rows laid out at
 * the time. The tests check shown text, started intents, and the route map's marker and camera
 * once location is granted.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.batterymon.activity.GuideNaverActivity;
import com.app.batterymon.activity.MainActivity;
import com.app.batterymon.activity.ShopDetailActivity;
import com.app.batterymon.activity.ShopListActivity;
import com.app.batterymon.net.bean.response.GetSellerInfoResponse;
import com.app.batterymon.net.bean.response.GetSellerResponse;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.overlay.Marker;
import com.wxh.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J5 shop list, J6 shop detail, J7 route map (on a tall screen, so that every row shows). */
@Config(qualifiers = "h1500dp")
public class ShopTest extends AppTestBase {

    /** The shop rows shown (the list also holds a load-more footer). */
    private static List<View> rows(ShopListActivity list) {
        // getScrollView exposes the inner RecyclerView. Its children are only the views laid out
        // now, so rows off screen are not counted.
        RecyclerView view = ((SwipeRefreshRecyclerView) list.findViewById(R.id.shop_list)).getScrollView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Matching the row id leaves out the footer and any other child.
            if (view.getChildAt(i).getId() == R.id.my_list_item) rows.add(view.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The shop list opened from the main screen's list button, with a fix about 1 km south of Gangnam. */
    private static ShopListActivity openList() {
        MainActivity main = MainScreenTest.launchMain();
        // 37.4889 is 0.009 degrees south of the Gangnam fix, about 1 km. The detail screen later
        // shows this as a 1.0x km distance.
        MainScreenTest.fix(37.4889, 127.0276);
        // The list needs the main screen's seller request, so the test waits until one exists.
        waitUntil(() -> main.getSellerRequest != null);
        main.findViewById(R.id.list).performClick();
        ShopListActivity list = launch(ShopListActivity.class, nextStarted(main));
        // The wait needs both four rows and a first-row stock of 5, so the loaded data is on
        // screen and not only the rows.
        waitUntil(() -> rows(list).size() == 4 && text(rows(list).get(0), R.id.text_shop_borrow).equals("5"));
        return list;
    }

    @Test
    public void listWithoutALocationStopsItsSpinner() {
        MainActivity main = MainScreenTest.launchMain();
        // No fix was given, so the list has no location to search from.
        main.findViewById(R.id.list).performClick();
        ShopListActivity list = launch(ShopListActivity.class, nextStarted(main));
        assertEquals(list.getString(R.string.toast_location_not_found), ShadowToast.getTextOfLatestToast());
        // The spinner must stop even though no load was made.
        assertFalse(((SwipeRefreshRecyclerView) list.findViewById(R.id.shop_list)).isRefreshing());
    }

    /**
     * A short screen lets the list scroll while it reloads.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void scrollingWhileTheListReloads() {
        MainActivity main = MainScreenTest.launchMain();
        MainScreenTest.fix(37.4889, 127.0276);
        waitUntil(() -> main.getSellerRequest != null);
        main.findViewById(R.id.list).performClick();
        ShopListActivity list = launch(ShopListActivity.class, nextStarted(main));
        SwipeRefreshRecyclerView view = list.findViewById(R.id.shop_list);
        waitUntil(() -> !view.isRefreshing());
        // A refresh begins and the list is scrolled 2000 px at once, during the reload. The test
        // passes once refreshing ends with rows back.
        list.onRefresh();
        view.getScrollView().scrollBy(0, 2000);
        waitUntil(() -> !view.isRefreshing() && rows(list).size() > 0);
    }

    @Test
    public void listShowsNearbyShopsWithStockSearchesAndOpensAShop() {
        ShopListActivity list = openList();
        View first = rows(list).get(0);
        assertEquals("Gangnam Station Cafe", text(first, R.id.text_shop_name));
        assertEquals("396 Gangnam-daero, Seoul", text(first, R.id.text_shop_addr));
        // For this shop, text_shop_back holds 3 while text_shop_borrow holds 5.
        assertEquals("3", text(first, R.id.text_shop_back));
        assertEquals("Hongdae Books", text(rows(list).get(3), R.id.text_shop_name));

        ((SearchView) list.findViewById(R.id.sv_search)).setQuery("library", true);
        // Submitting library narrows the list to the one matching shop.
        waitUntil(() -> rows(list).size() == 1 && text(rows(list).get(0), R.id.text_shop_name).equals("Yeoksam Library"));
        rows(list).get(0).performClick();
        Intent detail = nextStarted(list);
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row passes its shop as a serialized GetSellerResponse under TAG_SHOP_DETAIL.
        assertEquals("Yeoksam Library", ((GetSellerResponse) detail.getSerializableExtra(ShopListActivity.TAG_SHOP_DETAIL)).name);
    }

    private static ShopDetailActivity openGangnam() {
        ShopListActivity list = openList();
        rows(list).get(0).performClick();
        return launch(ShopDetailActivity.class, nextStarted(list));
    }

    @Test
    public void detailShowsTheShopAndCallsRoutesAndScans() {
        loggedIn();
        ShopDetailActivity detail = openGangnam();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Gangnam Station Cafe", text(screen, R.id.text_shop_name));
        assertEquals("Hours: 09:00~22:00", text(screen, R.id.text_shop_time));
        assertEquals("Phone: 02-555-0111", text(screen, R.id.text_shop_phone));
        // The fix is 0.009 degrees south, about 1.0 km, so the pattern leaves only the second
        // decimal open.
        assertTrue(text(screen, R.id.text_shop_distance).matches("Distance: 1\\.0\\dkm"));
        // The picture and stock load after the screen shows, so the test waits for both.
        waitUntil(() -> detail.findViewById(R.id.img_shop_picture).getVisibility() == View.VISIBLE
                && text(screen, R.id.text_shop_borrow).equals("5"));
        assertEquals("3", text(screen, R.id.text_shop_back));

        detail.findViewById(R.id.ll_phone).performClick();
        Intent dial = nextStarted(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the shop phone as a tel: URI. ACTION_DIAL only fills the dialer
        // and needs no call permission.
        assertEquals("tel:02-555-0111", dial.getDataString());
        detail.findViewById(R.id.ll_guide).performClick();
        assertEquals(GuideNaverActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        detail.findViewById(R.id.sacn_code).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void detailWithoutAShopClosesAndWithoutCoordinatesStillShows() {
        // A launch without extras has no shop, so the screen closes at once with a parse-failure
        // toast.
        ShopDetailActivity none = launch(ShopDetailActivity.class, null);
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.toast_parse_data_fail), ShadowToast.getTextOfLatestToast());

        // An order's shop whose info has no coordinates, with the main map located.
        MainActivity main = MainScreenTest.launchMain();
        MainScreenTest.fix(37.4889, 127.0276);
        waitUntil(() -> main.getSellerRequest != null);
        // Only id and name are set, leaving the coordinates unset.
        GetSellerInfoResponse shop = new GetSellerInfoResponse();
        shop.id = 1;
        shop.name = "Gangnam Station Cafe";
        ShopDetailActivity detail = launch(ShopDetailActivity.class,
                new Intent(main, ShopDetailActivity.class).putExtra(ShopDetailActivity.TAG_SHOP_INFO, shop));
        // The name still shows although the shop has no coordinates.
        assertEquals("Gangnam Station Cafe", text(detail.getWindow().getDecorView(), R.id.text_shop_name));
    }

    /** Location is granted only when the route map asks for it. */
    @Test
    public void routeMapShowsTheShopMarkerAndCamera() {
        ShopDetailActivity detail = openGangnam();
        detail.findViewById(R.id.ll_guide).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are denied first, so the route map has to request them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GuideNaverActivity guide = launch(GuideNaverActivity.class, nextStarted(detail));
        NaverMap map = MainScreenTest.map(guide.findViewById(R.id.guide_map_view));
        // Before the grant the map has no marker.
        assertEquals(0, map.getMarkers().size());
        ShadowActivity.PermissionsRequest asked = shadowOf(guide).getLastRequestedPermission();
        // The shadow grants the requested permissions before the result is delivered, so checks
        // made in the callback see them held.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Robolectric does not answer a permission request on its own, so the test calls the
        // callback with grants.
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        // The marker sits on the shop's point, 37.4979, 127.0276, the same point as the Gangnam
        // fix in MainScreenTest.
        assertEquals(37.4979, marker.getPosition().latitude, 1e-9);
        assertEquals(127.0276, marker.getPosition().longitude, 1e-9);
        assertEquals("396 Gangnam-daero, Seoul", marker.getCaptionText());
        assertEquals(37.4979, map.getCameraPosition().target.latitude, 1e-9);
        // The camera centres on the shop at zoom 16.
        assertEquals(16.0, map.getCameraPosition().zoom, 0);
        assertEquals("Gangnam Station Cafe", ((TextView) guide.findViewById(R.id.fre_area)).getText().toString());
    }
}
