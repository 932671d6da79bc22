/*
 * Covers app start and the home tab. It checks the launch intent from the package manager, the
 * guide pager shown only on first launch, and tab switching inside MainActivity, including through
 * the TAG extra. It also checks home catalogue loading and paging, and which screen each home
 * entry opens for logged-out, logged-in and member users. homeLoaded builds MainActivity and waits
 * until the recommend grid, article list, banner dots and tech image are all filled, so later
 * steps read complete data. The last tests use networkDown, rewrite replies or hold the server's
 * lock to check that failures, empty banner lists and late replies leave the app working.
 */
package com.renlelia.daikuanapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlelia.daikuanapp.activity.Daikuan;
import com.renlelia.daikuanapp.activity.EDuCeping;
import com.renlelia.daikuanapp.activity.HuiyuanTishi;
import com.renlelia.daikuanapp.activity.Login;
import com.renlelia.daikuanapp.activity.ShopDetail;
import com.renlelia.daikuanapp.activity.SplashActivity;
import com.renlelia.daikuanapp.activity.WebActivity;
import com.renlelia.daikuanapp.fragment.GalleryFragment;
import com.renlelia.daikuanapp.fragment.Gongju;
import com.renlelia.daikuanapp.fragment.HomeFragment;
import com.renlelia.daikuanapp.fragment.MineFragment;
import com.renlelia.daikuanapp.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchHomeTest extends AppTestBase {

    /**
     * Resolves the launcher activity from the package manager instead of naming a class, so the
     * test follows whatever the app declares as its entry point.
     */
    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Returns the class of the single visible fragment, or null when none is visible; it fails as
     * soon as a second visible fragment appears.
     */
    private static Class<?> shown(MainActivity main) {
        Class<?> c = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull("one tab at a time", c);
                c = f.getClass();
            }
        }
        return c;
    }

    private static MainActivity homeLoaded() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> adapter(main, R.id.home_tuijian) != null && adapter(main, R.id.shouye_listview) != null
                && ((ViewGroup) main.findViewById(R.id.detail_radioGroup)).getChildCount() > 0
                && main.findViewById(R.id.home_jishuImg).hasOnClickListeners());
        return main;
    }

    private static android.widget.Adapter adapter(Activity a, int id) {
        return ((AdapterView<?>) a.findViewById(id)).getAdapter();
    }

    /**
     * Builds the row view at position from the adapter rather than finding it on screen, so rows
     * that are off screen work too.
     */
    private static View tile(Activity a, int id, int position) {
        AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
        return v.getAdapter().getView(position, null, v);
    }

    @Test
    public void firstLaunchShowsGuideThenLaterLaunchesGoStraightToMain() throws Exception {
        Activity splash = launch();
        // The first launch must land on SplashActivity with a four-page guide.
        assertTrue(splash instanceof SplashActivity);
        ViewPager guide = (ViewPager) splash.findViewById(R.id.splash_viewpager);
        assertEquals(4, guide.getAdapter().getCount());
        guide.setCurrentItem(3, false);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) guide.getAdapter();
        Fragment last = pages.getItem(3);
        waitFor(() -> last.getView() != null);
        // Only the last guide page shows its start button; the third page's button is GONE.
        assertEquals(View.GONE, pages.getItem(2).getView().findViewById(R.id.splash_start).getVisibility());
        last.getView().findViewById(R.id.splash_start).performClick();
        nextIntent(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        // The second launch forwards straight to MainActivity and finishes without inflating the
        // guide, so the earlier start tap is what changes the outcome.
        Activity again = launch();
        nextIntent(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.splash_viewpager));
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeFragment.class, shown(main));
        // Each bottom tab click must leave exactly its own fragment visible; shown fails if the
        // previous one is still visible.
        main.findViewById(R.id.main_gongju).performClick();
        assertEquals(Gongju.class, shown(main));
        main.findViewById(R.id.main_tongdao).performClick();
        assertEquals(GalleryFragment.class, shown(main));
        main.findViewById(R.id.main_wode).performClick();
        assertEquals(MineFragment.class, shown(main));
        main.findViewById(R.id.main_shouye).performClick();
        assertEquals(HomeFragment.class, shown(main));
    }

    @Test
    public void homeShowsCatalogueAndPagesArticles() throws Exception {
        MainActivity main = homeLoaded();
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.detail_radioGroup)).getChildCount());
        ViewPager banners = (ViewPager) main.findViewById(R.id.home_viewPager);
        // The banners are visited forward and then back, to check each page's link. Setting the
        // item without smooth scrolling and then idling lays the page out at once.
        for (int item : new int[]{1, 2, 3, 2, 1, 0}) {
            banners.setCurrentItem(item, false);
            shadowOf(Looper.getMainLooper()).idle();
            View shown = null;
            for (int i = 0; i < banners.getChildCount(); i++) {
                // The page on screen is the child whose left edge is item times the pager width;
                // for example, with a width of 480, item 2 is the child at left 960.
                if (banners.getChildAt(i).getLeft() == item * banners.getWidth()) {
                    shown = banners.getChildAt(i);
                }
            }
            assertNotNull("banner " + item + " shows", shown);
            shown.performClick();
            // Banner item i links to article i + 1 on the server; for example, item 0 opens
            // /article/1.
            assertEquals(server.url() + "/article/" + (item + 1), nextIntent(main, WebActivity.class).getStringExtra("url"));
        }
        assertEquals(3, adapter(main, R.id.home_tuijian).getCount());
        View goods = tile(main, R.id.home_tuijian, 0);
        assertEquals("智能手环", text(goods, R.id.shouye_title));
        assertEquals("¥199.00", text(goods, R.id.shouye_prce));
        assertEquals(10, adapter(main, R.id.shouye_listview).getCount());
        assertEquals("防范贷款诈骗", text(tile(main, R.id.shouye_listview, 0), R.id.news_title));

        PullToRefreshScrollView list = (PullToRefreshScrollView) main.findViewById(R.id.home_list);
        // The refresh listener is private in the library, so reflection fetches it to trigger
        // pulls directly.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ScrollView> pull = (PullToRefreshBase.OnRefreshListener2<ScrollView>) f.get(list);
        // A pull up appends the next page, growing the list from 10 to 19 rows; a pull down
        // reloads the first page, back to 10 rows with the same first article.
        pull.onPullUpToRefresh(list);
        waitFor(() -> adapter(main, R.id.shouye_listview).getCount() == 19);
        pull.onPullDownToRefresh(list);
        waitFor(() -> adapter(main, R.id.shouye_listview).getCount() == 10);
        assertEquals("防范贷款诈骗", text(tile(main, R.id.shouye_listview, 0), R.id.news_title));
    }

    @Test
    public void tagExtraSelectsTabAtStartAndWhenRunning() {
        Intent two = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("TAG", "2");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, two).setup();
        assertEquals(GalleryFragment.class, shown(c.get()));
        // A later intent without TAG keeps the tab already shown, while TAG "0" and TAG "2" switch
        // tabs on a running screen.
        c.newIntent(new Intent(c.get(), MainActivity.class));
        assertEquals(GalleryFragment.class, shown(c.get()));
        c.newIntent(new Intent(c.get(), MainActivity.class).putExtra("TAG", "0"));
        assertEquals(HomeFragment.class, shown(c.get()));
        c.newIntent(new Intent(c.get(), MainActivity.class).putExtra("TAG", "2"));
        assertEquals(GalleryFragment.class, shown(c.get()));
    }

    @Test
    public void homeTilesAndEntriesFollowLoginRules() {
        MainActivity main = homeLoaded();
        // The second recommended tile opens ShopDetail with that item's id, even while logged out.
        tile(main, R.id.home_tuijian, 1).performClick();
        Intent shop = nextIntent(main, ShopDetail.class);
        assertEquals("2", shop.getStringExtra("id"));

        // While logged out, the article row, tech image, loan entry and estimate entry all lead to
        // Login.
        tile(main, R.id.shouye_listview, 0).performClick();
        nextIntent(main, Login.class);
        main.findViewById(R.id.home_jishuImg).performClick();
        nextIntent(main, Login.class);
        main.findViewById(R.id.woyaojiekuan).performClick();
        nextIntent(main, Login.class);
        main.findViewById(R.id.pingceedu).performClick();
        nextIntent(main, Login.class);
        // Setting only the local login flag is enough for the estimate entry, while the loan entry
        // then leads to HuiyuanTishi.
        SPUtils.setLogin(main, true);
        main.findViewById(R.id.pingceedu).performClick();
        nextIntent(main, EDuCeping.class);
        main.findViewById(R.id.woyaojiekuan).performClick();
        nextIntent(main, HuiyuanTishi.class);

        // go_tongdao restarts MainActivity with TAG "2", and a screen built from that intent shows
        // the channel tab.
        main.findViewById(R.id.go_tongdao).performClick();
        Intent tab = nextIntent(main, MainActivity.class);
        assertEquals("2", tab.getStringExtra("TAG"));
        MainActivity channels = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        assertEquals(GalleryFragment.class, shown(channels));
    }

    @Test
    public void memberLoanEntryNeedsAnEstimateAndLeavesBannersWorking() throws Exception {
        String phone = "13900000051";
        String uid = register(phone, "");
        server.setMember(phone, true);
        MainActivity main = homeLoaded();
        main.findViewById(R.id.woyaojiekuan).performClick();
        // The member is registered but not logged in, so the loan entry first opens Login; that
        // screen is built from the started intent and submitted.
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
        login.findViewById(R.id.Login).performClick();
        waitFor(login::isFinishing);

        main.findViewById(R.id.woyaojiekuan).performClick();
        // A logged-in member without an estimate gets only a toast, and no screen is started.
        waitFor(() -> "请先评测额度".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        ((ViewPager) main.findViewById(R.id.home_viewPager)).setCurrentItem(1);
        // The dots must follow the banner pager: after moving to page 1, the checked radio button
        // id is 1.
        assertEquals(1, ((RadioGroup) main.findViewById(R.id.detail_radioGroup)).getCheckedRadioButtonId());

        // The estimate is submitted straight to the server. After that, the loan entry's check
        // passes and Daikuan opens once the reply lands.
        post("Publics_limits", "uid", uid, "truename", "张三", "phone", phone);
        main.findViewById(R.id.woyaojiekuan).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        nextIntent(main, Daikuan.class);

        // With the network down, the same entry must show the error toast and leave the loading
        // dialog closed.
        networkDown();
        main.findViewById(R.id.woyaojiekuan).performClick();
        waitFor(() -> main.getString(R.string.inter_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshScrollView list = (PullToRefreshScrollView) main.findViewById(R.id.home_list);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<?>) f.get(list)).onPullDownToRefresh(null);
        main.findViewById(R.id.home_jishuImg).performClick();
        assertEquals(server.url() + "/article/3", nextIntent(main, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void brokenNetworkClosesLoadingAndSaysSo() {
        networkDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every home request fails, and the test expects the error toast with the loading dialog
        // closed.
        waitFor(() -> main.getString(R.string.inter_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyBannerListsLeaveHomeWorking() {
        AtomicInteger landed = new AtomicInteger();
        // Counts replies that reach the app and swaps the body of any reply containing imgurl for
        // an empty array, so banner lists arrive empty.
        replies = r -> {
            landed.incrementAndGet();
            return r.contains("imgurl") ? JSON.parseObject(r).fluentPut("body", new JSONArray()).toJSONString() : r;
        };
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After all four replies, the banner pager must be empty and the tech image must start
        // nothing.
        waitFor(() -> landed.get() == 4);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.home_viewPager)).getAdapter().getCount());
        main.findViewById(R.id.home_jishuImg).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void closingMainBeforeRepliesLandIsQuiet() {
        AtomicInteger landed = new AtomicInteger();
        replies = r -> {
            landed.incrementAndGet();
            return r;
        };
        synchronized (server) { // the stand-in answers only after the screen is gone
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            // Opening the channel tab before destroy adds its requests to those of the home tab.
            c.get().findViewById(R.id.main_tongdao).performClick();
            c.pause().stop().destroy();
        }
        // The wait ends only once all five replies have been handled on the main looper after
        // destroy; the test passes as long as handling them throws nothing.
        waitFor(() -> landed.get() == 5);
    }
}
