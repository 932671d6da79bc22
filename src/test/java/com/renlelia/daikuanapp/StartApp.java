/*
 * Finds the activity the manifest marks as launcher, pages its guide ViewPager to the last page
 * and taps the start button there, then builds the activity that tap requested and prints the home
 * views' contents once their data arrives. The data comes from a ServiceStub on a free port, named
 * through the service.base system property, and finally clears the property and stops the server
 * even if a step throws.
 */
package com.renlelia.daikuanapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app as a user starts it, with Robolectric as its host, against the
 * stand-in server, and prints what the home screen shows. It asserts nothing; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick any free port, and url() reads back the one actually bound.
        ServiceStub server = ServiceStub.start(0);
        // This is set before the first activity is built, so anything that reads service.base
        // during setup already sees this server.
        System.setProperty("service.base", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            ViewPager guide = (ViewPager) splash.findViewById(R.id.splash_viewpager);
            System.out.println("guide pages: " + guide.getAdapter().getCount());
            // Jumps straight to the last page without scrolling; idling the main looper then runs
            // the work this posts, so that page is in place before the pager is searched for
            // splash_start.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            guide.findViewById(R.id.splash_start).performClick();
            // Robolectric only records activities started this way, so the test builds the next
            // one itself from the recorded intent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("started: " + main.getClass().getSimpleName());

            ViewPager banners = (ViewPager) main.findViewById(R.id.home_viewPager);
            AdapterView<?> goodsView = (AdapterView<?>) main.findViewById(R.id.home_tuijian);
            AdapterView<?> articlesView = (AdapterView<?>) main.findViewById(R.id.shouye_listview);
            Adapter goods = null;
            Adapter articles = null;
            // Polls for up to 15 seconds: each pass idles the main looper to deliver results
            // posted back from other threads, then sleeps 50 ms to let them run. On timeout it
            // carries on, and the null checks below skip any list that never got an adapter.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                goods = goodsView.getAdapter();
                articles = articlesView.getAdapter();
                if (banners.getAdapter() != null && goods != null && articles != null) {
                    break;
                }
                Thread.sleep(50);
            }
            System.out.println("banners: " + ((ViewGroup) main.findViewById(R.id.detail_radioGroup)).getChildCount());
            System.out.println("recommended goods:");
            for (int i = 0; goods != null && i < goods.getCount(); i++) {
                // A null convertView makes the adapter inflate a fresh row for each position.
                View tile = goods.getView(i, null, goodsView);
                System.out.println("  " + text(tile, R.id.shouye_title) + "  " + text(tile, R.id.shouye_prce));
            }
            System.out.println("articles, page 1:");
            for (int i = 0; articles != null && i < articles.getCount(); i++) {
                System.out.println("  " + text(articles.getView(i, null, articlesView), R.id.news_title));
            }
        } finally {
            System.clearProperty("service.base");
            server.stop();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
