/*
 * Drives the dashboard (CustomActivity) and the services menu (ReportServicesActivity) under
 * Robolectric, logging in through TestSupport before each screen is built. The dashboardOf, ids
 * and click helpers are static, so other test classes can reuse them. dashboardOf logs in, builds
 * the dashboard and waits for it to load. ids reads the menu ids straight from the grid's
 * HomeGridAdapter. click turns a tile id into a grid position and returns the Intent the click
 * started. Tests assert on tile id order, the started activity's class and extras, and the
 * SessionStore fields left after logout.
 */
package com.melvania;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.melvania.activity.ContactUsActivity;
import com.melvania.activity.CustomActivity;
import com.melvania.activity.LoadMoneyActivity;
import com.melvania.activity.LoginActivity;
import com.melvania.activity.OperatorsActivity;
import com.melvania.activity.ReportServicesActivity;
import com.melvania.ipaydmr.activity.MoneyIPayActivity;
import com.melvania.splash.SplashActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapter.HomeGridAdapter;
import app.core.data.AppData;
import app.main.model.HomeMenuItem;
import app.session.SessionStore;
import bannerslider.views.BannerSlider;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.melvania.TestSupport.nextStarted;
import static com.melvania.TestSupport.open;
import static com.melvania.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's refresh, banners and services grid, the services menu and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Logs in as the user, as the login screen does, and opens the dashboard. */
    static CustomActivity dashboardOf(String user, String password) {
        // The login must succeed first because the dashboard reads the session this login leaves
        // behind.
        assertEquals("SUCCESS", TestSupport.login(user, password));
        CustomActivity dashboard = LoginTest.dashboard(new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class));
        // The refresh button is not found right after the screen is built, so waiting for it keeps
        // callers from reading views before the dashboard has loaded.
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.refresh_fab) != null);
        return dashboard;
    }

    /**
     * Returns ids in adapter order, which is the order the tiles appear in the grid. A single list
     * equality therefore checks both which tiles are shown and their order. The cast fails if the
     * grid holds any other adapter.
     */
    static List<Integer> ids(GridView grid) {
        List<Integer> ids = new ArrayList<>();
        for (HomeMenuItem item : ((HomeGridAdapter) grid.getAdapter()).items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Clicks the tile with this id and returns the screen it starts. */
    static Intent click(GridView grid, int id, Activity screen) {
        // indexOf gives -1 when no tile has the id, so callers pass only ids the grid shows.
        int position = ids(grid).indexOf(id);
        // The tile's view is built through the adapter so the item click listener receives a real
        // row. The position is passed as both position and row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // nextStarted reads the next intent this screen started, so it has to follow the click
        // directly.
        return nextStarted(screen);
    }

    @Test
    public void refreshLogsInAgainAndUpdatesTheBalances() {
        // Logs in without dashboardOf so the stored balance can be overwritten before the
        // dashboard first reads it.
        assertEquals("SUCCESS", TestSupport.login("9876500041", "dash@123"));
        new SessionStore(RuntimeEnvironment.getApplication()).setUserBalance("1.00");
        CustomActivity dashboard = LoginTest.dashboard(new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class));
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.refresh_fab) != null);
        // The stored "1.00" is shown as "1.0", so the label reflects the parsed number, not the
        // stored string.
        assertEquals("Main ₹ 1.0", text(dashboard, R.id.bal));

        assertEquals("Refresh", text(dashboard, R.id.refresh_fab));
        dashboard.findViewById(R.id.refresh_fab).performClick();
        // The main balance changing to the server's value marks the refresh as done, and only then
        // is the DMR label checked.
        TestSupport.waitFor(() -> text(dashboard, R.id.bal).equals("Main ₹ 3150.5"));
        assertEquals("DMR ₹ 420.0", text(dashboard, R.id.dmr_bal));
    }

    @Test
    public void bannersComeFromTheServerInTheirOrder() {
        CustomActivity dashboard = dashboardOf("9876500041", "dash@123");
        BannerSlider slider = dashboard.findViewById(R.id.banner_slider1);
        ImageView image = (ImageView) slider.getChildAt(0);
        // The image loads asynchronously, so the check waits until ImageLoader holds a URI for the
        // first slide's view.
        TestSupport.waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(image) != null);
        // Only the prefix is compared, because the loader's key for a view can carry more than the
        // plain URL.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(image).startsWith(AppConfig.siteUrl + "/images/banners/recharge.jpg"));
        // AppData.sliderImages keeps the banners in the order the server sent them, so index 1 is
        // the second banner.
        assertEquals(2, AppData.sliderImages.size());
        assertEquals(AppConfig.siteUrl + "/images/banners/electricity.jpg", AppData.sliderImages.get(1).getBannerUrl());
    }

    @Test
    public void servicesGridShowsTheTilesTheRoleAndFlagsAllowAndOpensThem() {
        CustomActivity dashboard = dashboardOf("9876500004", "ven@123");
        GridView grid = dashboard.findViewById(R.id.gridviewtab);
        // Tile 14 is expected ahead of tile 1, so this checks the order the role and flags
        // produce, not just membership.
        assertEquals(Arrays.asList(14, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13), ids(grid));

        Intent mobile = click(grid, 1, dashboard);
        assertEquals(OperatorsActivity.class.getName(), mobile.getComponent().getClassName());
        // Tile 1 must also pass the prepaid label under vendorTypeKey, which is what
        // OperatorsActivity receives.
        assertEquals(AppConfig.prepaidLabel, mobile.getStringExtra(AppConfig.vendorTypeKey));
        assertEquals(LoadMoneyActivity.class.getName(), click(grid, 14, dashboard).getComponent().getClassName());
        assertEquals(MoneyIPayActivity.class.getName(), click(grid, 13, dashboard).getComponent().getClassName());

        CustomActivity dealer = dashboardOf("9876500003", "dist@123");
        // For this second user the whole tab view is GONE, so its grid contents are never checked.
        assertEquals(View.GONE, dealer.findViewById(R.id.tab).getVisibility());
    }

    @Test
    public void servicesMenuShowsTheEntriesTheRoleAndFlagsAllow() {
        CustomActivity retailer = dashboardOf("9876500041", "dash@123");
        // The report view is the entry point to the services menu.
        retailer.findViewById(R.id.report).performClick();
        ReportServicesActivity menu = open(ReportServicesActivity.class, nextStarted(retailer));
        GridView grid = menu.findViewById(R.id.gridviewtabmore);
        assertEquals(Arrays.asList(0, 2, 3, 6, 9, 10, 11, 12, 7, 8, 13, 14, 15, 16, 17, 18, 19, 20), ids(grid));
        assertEquals(ContactUsActivity.class.getName(), click(grid, 19, menu).getComponent().getClassName());
        // Icons for positions 0 and 1 are built fresh from the adapter. Each is expected to be a
        // GradientDrawable with a real size, and the two must differ in color.
        ImageView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.android_gridview_image);
        ImageView second = grid.getAdapter().getView(1, null, grid).findViewById(R.id.android_gridview_image);
        assertTrue(first.getDrawable().getIntrinsicWidth() > 0);
        assertNotEquals(((GradientDrawable) first.getDrawable()).getColor().getDefaultColor(),
                ((GradientDrawable) second.getDrawable()).getColor().getDefaultColor());
        // The menu's toolbar must also carry a navigation icon with a nonzero width.
        assertTrue(((Toolbar) menu.findViewById(R.id.toolbar)).getNavigationIcon().getIntrinsicWidth() > 0);

        CustomActivity dealer = dashboardOf("9876500003", "dist@123");
        dealer.findViewById(R.id.report).performClick();
        List<Integer> dealerIds = ids(open(ReportServicesActivity.class, nextStarted(dealer)).findViewById(R.id.gridviewtabmore));
        // For the second user only membership is checked, not order: ids 101, 102, 105, 107 and 5
        // must appear, and 103 and 104 must not.
        assertTrue(dealerIds.containsAll(Arrays.asList(101, 102, 105, 107, 5)));
        assertFalse(dealerIds.contains(103) || dealerIds.contains(104));
    }

    @Test
    public void logoutClearsTheSessionAndTheNextStartShowsTheLoginScreen() {
        CustomActivity dashboard = dashboardOf("9876500041", "dash@123");
        dashboard.findViewById(R.id.report).performClick();
        ReportServicesActivity menu = open(ReportServicesActivity.class, nextStarted(dashboard));
        GridView grid = menu.findViewById(R.id.gridviewtabmore);
        // Logout is tile id 20. It is clicked by position like click does, but without reading a
        // started intent, because logout ends the screens instead.
        int logout = ids(grid).indexOf(20);
        grid.performItemClick(grid.getAdapter().getView(logout, null, grid), logout, logout);

        SessionStore session = new SessionStore(menu);
        assertEquals("logout", session.getUserLogin());
        // After logout the session keeps "logout" as its login state and AppConfig.zeroCode as the
        // token.
        assertEquals(AppConfig.zeroCode, session.getUserApiToken());
        assertTrue(menu.isFinishing());
        // Both the menu and the dashboard beneath it are expected to be finishing.
        assertTrue(dashboard.isFinishing());

        // Permissions are granted so SplashActivity gets past its checks; with the logged-out
        // session it must then start LoginActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LoginTest.PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
