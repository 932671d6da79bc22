/*
 * Drives the tools grid, a home banner into WebActivity, the About screen reached from the mine
 * tab, and the hotline buttons on three screens under Robolectric, with server and waitFor
 * inherited from AppTestBase. Each MainActivity is built fresh with a TAG extra, activities a tap
 * starts are taken from Robolectric's record and built by hand, and every hotline check goes
 * through assertHotline. Permission grants sit on the application shadow and outlive a single
 * activity, so tests deny CALL_PHONE again before checking the next screen.
 */
package com.renlelia.daikuanapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlelia.daikuanapp.activity.AboutUs;
import com.renlelia.daikuanapp.activity.Daikuan;
import com.renlelia.daikuanapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolsWebAboutTest extends AppTestBase {

    /**
     * The TAG extra picks the tab shown first: "0" gives the screen holding home_phone, and "2"
     * gives the one holding tongdaophone.
     */
    private static MainActivity main(String tab) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("TAG", tab)).setup().get();
    }

    private static void grantCall() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /**
     * Without CALL_PHONE the tap asks for it and dials nothing; once granted, the system's answer (where the screen
     * takes it) or else a second tap dials the hotline.
     */
    private static void assertHotline(Activity a, int phoneId, boolean answered) {
        a.findViewById(phoneId).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The first tap must request CALL_PHONE and must not start a call; any other started
        // intent, or none, is accepted.
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertTrue(asked == null || !Intent.ACTION_CALL.equals(asked.getAction()));
        grantCall();
        if (answered) {
            // The request code is taken from the recorded request, so the screen's own check of it
            // matches.
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            a.findViewById(phoneId).performClick();
        }
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Context is this package's class, not android.content.Context, and its static PHONE is
        // the number each hotline button must dial.
        assertEquals("tel:" + Context.PHONE, call.getDataString());
    }

    /**
     * Collects the text of every TextView under v depth first, one per line. A TextView's own
     * children are not visited, and other leaf views add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void toolTileToastsItsPosition() {
        MainActivity main = main("0");
        main.findViewById(R.id.main_gongju).performClick();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gongju_gridview);
        View tile = grid.getAdapter().getView(7, null, grid);
        tile.performClick();
        assertEquals("7", ShadowToast.getTextOfLatestToast());
        // Passing the first tile back as convertView exercises the adapter's reuse path: the
        // returned view must carry height 350 and toast 8, not 7.
        View again = grid.getAdapter().getView(8, tile, grid);
        assertEquals(350, again.getLayoutParams().height);
        again.performClick();
        assertEquals("8", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerOpensWebPageWithItsLinkAndBackCloses() {
        final MainActivity main = main("0");
        final ViewPager banners = (ViewPager) main.findViewById(R.id.home_viewPager);
        waitFor(() -> banners.getAdapter() != null);
        // After the adapter arrives, idling lets the pager create its page views, so getChildAt(0)
        // is a real banner.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        banners.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView page = (WebView) web.findViewById(R.id.web_view);
        // This holds when the first banner's link in the server catalogue is /article/1, because
        // ServiceStub prefixes links that start with a slash with its own url.
        assertEquals(server.url() + "/article/1", shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.web_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void homePhoneAsksPermissionThenDials() {
        assertHotline(main("0"), R.id.home_phone, true);
    }

    @Test
    public void phonesAskAgainAfterADenial() {
        MainActivity home = main("0");
        // Reporting that a rationale should be shown mimics an earlier denial; the screen must
        // still request the permission and then dial.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        assertHotline(home, R.id.home_phone, true);
        // Revokes the grant from the first check, so the channels screen again starts without
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        assertHotline(main("2"), R.id.tongdaophone, false);
    }

    @Test
    public void aboutFromMineShowsNameVersionHotline() throws Exception {
        MainActivity main = main("0");
        main.findViewById(R.id.main_wode).performClick();
        main.findViewById(R.id.go_aboutus).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        AboutUs about = Robolectric.buildActivity(AboutUs.class, open).setup().get();
        String shown = texts(about.getWindow().getDecorView());
        // This is read from the package manager, so the check follows whatever versionName the
        // build sets.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(shown, shown.contains(about.getString(R.string.app_name)));
        assertTrue(shown, shown.contains(version));
        assertTrue(shown, shown.contains(Context.PHONE));
        about.findViewById(R.id.aboutus_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void channelsAndLoanPagePhonesAskThenDialAndUnsetHotlineIsRefused() {
        assertHotline(main("2"), R.id.tongdaophone, false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        Daikuan loan = Robolectric.buildActivity(Daikuan.class).setup().get();
        assertHotline(loan, R.id.woyaophone, false);
        String phone = Context.PHONE;
        // assertHotline has just granted CALL_PHONE again, so with this number the refusal cannot
        // come from a missing permission. PHONE is static, so it is restored in finally and later
        // tests dial the usual number.
        Context.PHONE = "00000000000";
        try {
            loan.findViewById(R.id.woyaophone).performClick();
            assertNull(shadowOf(loan).getNextStartedActivity());
            assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        } finally {
            Context.PHONE = phone;
        }
    }
}
