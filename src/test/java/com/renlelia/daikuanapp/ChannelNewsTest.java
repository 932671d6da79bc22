/*
 * Drives the channel tab of MainActivity, opened with TAG set to "2", and the JiShuNews list and
 * JishuXiangqing detail screens against the ServiceStub server. The tests check titles, pages,
 * paging and which screen each tap opens. Each test builds its screens with Robolectric, waits
 * with waitFor until replies fill the adapters, then taps rows by building their views through the
 * adapter and clicking them. Login state comes from really registering on the server and
 * submitting the Login screen. Membership is switched on the server with setMember before logging
 * in again, so each test that needs its own user uses a different phone number.
 */
package com.renlelia.daikuanapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlelia.daikuanapp.activity.HuiyuanTishi;
import com.renlelia.daikuanapp.activity.JiShuNews;
import com.renlelia.daikuanapp.activity.JishuXiangqing;
import com.renlelia.daikuanapp.activity.Login;
import com.renlelia.daikuanapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelNewsTest extends AppTestBase {

    @Test
    public void channelsShowTabsPagesAndOpenLinks() {
        // Registering and logging in first means the taps below open pages instead of the Login
        // screen.
        register("13900000001", "");
        login("13900000001");
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("TAG", "2")).setup().get();
        final ViewGroup titles = (ViewGroup) main.findViewById(R.id.tongdao_textLy);
        // The titles row is filled from a reply, so the test waits for all three titles before
        // reading any of them.
        waitFor(() -> titles.getChildCount() == 3);
        assertEquals("贷款", text(titles.getChildAt(0), R.id.kuaika));
        assertEquals("黑科技通道", text(titles.getChildAt(2), R.id.kuaika));
        // A positive width shows the title views were laid out, not merely added.
        assertTrue(titles.getChildAt(0).getWidth() > 0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tongdao_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        // page asks the pager's adapter for the fragment of page 0; its list is filled by a later
        // reply, hence the wait.
        ListView groups = (ListView) page(pager, 0).findViewById(R.id.daikuanlist);
        waitFor(() -> groups.getAdapter() != null);
        // Row 1 is the second group. Its grid holds two products, and tapping the first must open
        // WebActivity with the article link the server supplied.
        View group = groups.getAdapter().getView(1, null, groups);
        assertEquals("大额分期", text(group, R.id.dk_childText));
        AdapterView<?> products = (AdapterView<?>) group.findViewById(R.id.dk_childGridview);
        assertEquals(2, products.getAdapter().getCount());
        click(products, 0);
        assertEquals(server.url() + "/article/6", nextIntent(main, WebActivity.class).getStringExtra("url"));

        // Tapping a title moves the pager, and the selected state moves from the first title to
        // the second.
        titles.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(titles.getChildAt(1).isSelected() && !titles.getChildAt(0).isSelected());
        AdapterView<?> links = (AdapterView<?>) page(pager, 1).findViewById(R.id.kuaika_gridview);
        waitFor(() -> links.getAdapter() != null);
        // getView builds row 2 afresh, so its label is checked against the server's data without
        // any scrolling.
        assertEquals("学生卡", text(links.getAdapter().getView(2, null, links), R.id.kuaika_name));
        click(links, 2);
        assertEquals(server.url() + "/article/11", nextIntent(main, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void channelsTabRebuiltKeepsOnePagePerTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("TAG", "2")).setup().get();
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.tongdao_textLy)).getChildCount() == 3);
        FragmentManager fm = main.getSupportFragmentManager();
        // The tab fragment sits in main_frame. commitNow applies each step at once, so the view is
        // torn down before it is rebuilt.
        Fragment tab = fm.findFragmentById(R.id.main_frame);
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.tongdao_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        // After the rebuild the pager must have exactly three pages again, one per title.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void channelItemsAskForLoginAndTechChannelForMembership() {
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("TAG", "2")).setup().get();
        final ViewGroup titles = (ViewGroup) main.findViewById(R.id.tongdao_textLy);
        waitFor(() -> titles.getChildCount() == 3);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tongdao_viewpager);
        // Moving the pager directly, not by tapping a title, must still move the title selection.
        pager.setCurrentItem(2);
        assertTrue(titles.getChildAt(2).isSelected() && !titles.getChildAt(1).isSelected());
        ListView groups = (ListView) page(pager, 0).findViewById(R.id.daikuanlist);
        AdapterView<?> tech = (AdapterView<?>) page(pager, 2).findViewById(R.id.kuaika_gridview);
        // Pages 0 and 2 both load from replies; waiting for both adapters keeps the taps below
        // from reaching empty views.
        waitFor(() -> groups.getAdapter() != null && tech.getAdapter() != null);
        AdapterView<?> products = (AdapterView<?>) groups.getAdapter().getView(0, null, groups).findViewById(R.id.dk_childGridview);
        // While logged out, both a product and a tech-channel item lead to Login.
        click(products, 0);
        nextIntent(main, Login.class);
        click(tech, 0);
        nextIntent(main, Login.class);

        String phone = "13900000002";
        register(phone, "");
        login(phone);
        // Logged in without membership, the tech channel leads to HuiyuanTishi instead of Login.
        click(tech, 0);
        nextIntent(main, HuiyuanTishi.class);
        // Membership is changed on the server and then the user logs in again before the next tap,
        // which must open the article.
        server.setMember(phone, true);
        login(phone);
        click(tech, 1);
        assertEquals(server.url() + "/article/5", nextIntent(main, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void newsListsCategoryAndOpensArticleForMember() {
        String phone = "13900000003";
        register(phone, "");
        server.setMember(phone, true);
        login(phone);
        // cid chooses the category that the server returns, and name becomes the screen title.
        Intent start = new Intent().putExtra("cid", "1").putExtra("name", "信用卡知识");
        Activity news = Robolectric.buildActivity(JiShuNews.class, start).setup().get();
        assertEquals("信用卡知识", text(news, R.id.jishutitle));
        final ListView list = (ListView) news.findViewById(R.id.newlist);
        // The banner only has a click listener once its reply has landed, so the wait covers both
        // the list and the banner.
        waitFor(() -> list.getAdapter() != null && news.findViewById(R.id.jishu_banner).hasOnClickListeners());
        assertEquals(8, list.getAdapter().getCount());
        news.findViewById(R.id.jishu_banner).performClick();
        assertEquals(server.url() + "/article/3", nextIntent(news, WebActivity.class).getStringExtra("url"));

        // The expected date is the same fixed instant formatted in the JVM's default time zone, so
        // the comparison holds in any zone.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1557705600000L));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("防范贷款诈骗 " + date, text(row, R.id.news_title) + " " + text(row, R.id.news_times));
        click(list, 0);
        Activity detail = next(news, JishuXiangqing.class);
        final TextView title = (TextView) detail.findViewById(R.id.xiangqing_title);
        // The detail screen loads its article with its own request, so the title stays empty until
        // that reply lands.
        waitFor(() -> title.length() > 0);
        assertEquals("防范贷款诈骗", title.getText().toString());
        assertEquals(date, text(detail, R.id.xiangqing_time));
        // The article body must reach the WebView through loadDataWithBaseURL; the shadow keeps
        // the data of the last such call.
        assertEquals("<p>放款前收费的都是骗子。</p>",
                shadowOf((WebView) detail.findViewById(R.id.xiangqing_web)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void newsPagingAndArticleGates() throws Exception {
        Activity news = Robolectric.buildActivity(JiShuNews.class,
                new Intent().putExtra("cid", "2").putExtra("name", "贷款知识")).setup().get();
        final ListView list = (ListView) news.findViewById(R.id.newlist);
        waitFor(() -> list.getAdapter() != null);
        // Category 2 starts with ten rows.
        assertEquals(10, list.getAdapter().getCount());
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) news.findViewById(R.id.jishuscroll);
        // The pull-to-refresh library keeps its listener in a private field, so reflection fetches
        // it to trigger pulls without touch gestures.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        OnRefreshListener2<ScrollView> refresh = (OnRefreshListener2<ScrollView>) f.get(scroll);
        // The waits below treat a different adapter object as the sign that a reply has landed. A
        // pull up grows the list from 10 to 11 rows, and a pull down brings it back to 10 with the
        // first article on top.
        Object before = list.getAdapter();
        refresh.onPullUpToRefresh(scroll);
        waitFor(() -> list.getAdapter() != before);
        assertEquals(11, list.getAdapter().getCount());
        refresh.onPullDownToRefresh(scroll);
        Object again = list.getAdapter();
        waitFor(() -> list.getAdapter() != again);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("贷款被拒的常见原因", text(list.getAdapter().getView(0, null, list), R.id.news_title));

        // Logged out, the row leads to Login; logged in without membership, it leads to
        // HuiyuanTishi.
        click(list, 0);
        nextIntent(news, Login.class);
        register("13900000004", "");
        login("13900000004");
        click(list, 0);
        nextIntent(news, HuiyuanTishi.class);
    }

    @Test
    public void homeArticleOpensDetail() {
        String phone = "13900000005";
        register(phone, "");
        server.setMember(phone, true);
        login(phone);
        // Without a TAG extra the home tab shows; tapping its first article row must start
        // JishuXiangqing with that article's id in the id extra.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.shouye_listview);
        waitFor(() -> list.getAdapter() != null);
        click(list, 0);
        assertEquals("13", nextIntent(main, JishuXiangqing.class).getStringExtra("id"));
    }

    private static View page(ViewPager pager, int i) {
        // The fragment's view is null unless the pager has already created that page, so callers
        // use pages the pager has shown or kept.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        return f.getView();
    }

    private static void click(AdapterView<?> list, int i) {
        // Clicks a freshly built row view rather than the one on screen, so it needs no layout or
        // scrolling. It relies on the row view's own click listener, not an item-click listener on
        // the AdapterView.
        list.getAdapter().getView(i, null, list).performClick();
    }

    private static void login(String phone) {
        // Signs in through the real Login screen with the same password register uses; the screen
        // finishing marks a successful login.
        final Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
        login.findViewById(R.id.Login).performClick();
        waitFor(login::isFinishing);
    }
}
