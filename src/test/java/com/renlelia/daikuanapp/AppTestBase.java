/*
 * Gives every Robolectric test class one shared ServiceStub server: startServer starts it and
 * publishes its address in the service.base system property, and stopServer undoes both. Before
 * each test, watchRequests swaps the app's HttpUtils for a subclass that records every URL and
 * passes each successful reply through the replies operator. After each test, the recorded URLs
 * are checked for https, and settle drains late replies and restores service.base. Tests drive
 * screens on the main looper and call waitFor to spin it until replies from the HTTP thread have
 * landed, while post and register talk to the server directly over HttpURLConnection.
 */
package com.renlelia.daikuanapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renlelia.daikuanapp.utils.LoadingDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

import stub.ServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for a test class, points the app at it, and waits for replies on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ServiceStub server;

    /** Every URL the app sent a request to in this test. */
    private final List<String> urls = new ArrayList<>();

    /** Rewrites each reply text before the app reads it; a test sets it to hand the app a reply the server would not. */
    protected UnaryOperator<String> replies = UnaryOperator.identity();

    @BeforeClass
    public static void startServer() {
        server = ServiceStub.start(0);
        // The app is pointed at the server through this property, so every screen built after this
        // line talks to the ServiceStub server.
        System.setProperty("service.base", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared before the server stops, so no later test class picks up the
        // address of a stopped server.
        System.clearProperty("service.base");
        server.stop();
    }

    /** Notes each URL the app asks and lets `replies` rewrite each reply. */
    @Before
    public void watchRequests() {
        // Replaces the app singleton's private httpUtils field by reflection. This is done per
        // test because the anonymous subclass captures this test instance's urls and replies
        // fields.
        ReflectionHelpers.setField(MyApp.getInstance(), "httpUtils", new HttpUtils() {
            @Override
            public <T> void send(HttpRequest.HttpMethod m, String url, RequestParams p, final RequestCallBack<T> cb) {
                urls.add(url);
                // The real send still runs, so requests reach the server; only the callback is
                // wrapped.
                super.send(m, url, p, new RequestCallBack<T>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(ResponseInfo<T> r) {
                        // The result goes through String.valueOf, so a null result reaches replies
                        // as the text "null". The rewritten text is then cast back to T unchecked,
                        // which relies on the app's callbacks taking String results.
                        cb.onSuccess(new ResponseInfo<T>((T) replies.apply(String.valueOf(r.result))));
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failures pass through untouched, so replies never sees them and
                        // networkDown tests get the real error callback.
                        cb.onFailure(e, s);
                    }
                });
            }
        });
    }

    /** The app talks to its server over TLS only. */
    @After
    public void everyRequestWasHttps() {
        // Runs after every test; the assertion message is the URL itself, so a failure names the
        // offending request.
        for (String url : urls) {
            assertTrue(url, url.startsWith("https://"));
        }
    }

    /**
     * Lets replies still on their way land in this test, not the next; then closes the loading dialog, which is
     * static: closed while its test's looper still runs, or the next test's first dialog fails.
     */
    @After
    public void settle() throws InterruptedException {
        // Puts the real server address back first, undoing networkDown, so the drain below and the
        // next test talk to the server.
        System.setProperty("service.base", server.url());
        // Ten rounds of a 20 ms sleep followed by a looper idle give about 200 ms for replies
        // still in flight on the HTTP thread to be posted and run here.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LoadingDialog.dismissDialog();
    }

    /** Points the app at a loopback port where nothing listens, so its requests fail as on a broken network. */
    protected static void networkDown() {
        // Port 1 on loopback has nothing listening, so connections fail. settle restores the real
        // address after the test.
        System.setProperty("service.base", "http://127.0.0.1:1");
    }

    /** Runs the main looper until the condition holds (replies arrive from the HTTP thread), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Each round idles the main looper, so queued callbacks run, then checks the condition,
        // then sleeps 20 ms so the HTTP thread can post. An exception from the condition, or an
        // interrupt, is rethrown as an AssertionError, so callers' lambdas need no checked
        // exceptions.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Reached only when the deadline passes with the condition still false.
        fail("condition not met in 10 s");
    }

    /** Sends {"head":{"code":code},"field":{kv pairs}} to the stand-in as the app does; returns the whole reply. */
    protected static JSONObject post(String code, String... kv) {
        // kv is read in pairs, key then value; an odd count makes the last key read past the array
        // and throw ArrayIndexOutOfBoundsException. For example, post("User_code", "account", p)
        // sends {"head":{"code":"User_code"},"field":{"account":p}}.
        JSONObject field = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            field.put(kv[i], kv[i + 1]);
        }
        JSONObject req = new JSONObject().fluentPut("head", new JSONObject().fluentPut("code", code)).fluentPut("field", field);
        try {
            // Calling getOutputStream with doOutput set turns the request into a POST. The reply
            // is read whole and parsed as UTF-8 JSON, and any IO or parse error becomes an
            // AssertionError.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/service.php").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(req.toJSONString().getBytes(StandardCharsets.UTF_8));
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers phone with password abc123, invited by tjr ("" for none); returns its uid. */
    protected static String register(String phone, String tjr) {
        // The first post makes the server issue a code for phone, and sentCode reads that code
        // back for the second post, so the two calls must run in this order. The uid is taken from
        // the reply's body object.
        post("User_code", "account", phone);
        return post("User_register", "account", phone, "verify", server.sentCode(phone), "password", "abc123", "phonecode", "86", "tjr", tjr)
                .getJSONObject("body").getString("uid");
    }

    /** The intent `from` started last, which must open cls. */
    protected static Intent nextIntent(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked once. When nothing was started, the null fails on getComponent rather than in
        // the assertion.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The screen `from` started last, which must be cls, created as the app creates it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // setup drives the screen through create, start, postCreate, resume and visible, so it is
        // live as when the app opens it.
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
    }

    /**
     * Reads a label inside a row or page view; the Activity overload below does the same for a
     * whole screen. Both throw ClassCastException if id is not a TextView.
     */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
