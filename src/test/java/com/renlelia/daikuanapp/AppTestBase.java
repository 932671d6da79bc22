package com.renlelia.daikuanapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlelia.daikuanapp.utils.LoadingDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stub.ServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for a test class, points the app at it, and waits for replies on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ServiceStub server;

    @BeforeClass
    public static void startServer() {
        server = ServiceStub.start(0);
        System.setProperty("service.base", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("service.base");
        server.stop();
    }

    /**
     * Lets replies still on their way land in this test, not the next; then closes the loading dialog, which is
     * static: closed while its test's looper still runs, or the next test's first dialog fails.
     */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LoadingDialog.dismissDialog();
    }

    /** Runs the main looper until the condition holds (replies arrive from the HTTP thread), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) {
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
        fail("condition not met in 10 s");
    }

    /** Sends {"head":{"code":code},"field":{kv pairs}} to the stand-in as the app does; returns the whole reply. */
    protected static JSONObject post(String code, String... kv) {
        JSONObject field = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            field.put(kv[i], kv[i + 1]);
        }
        JSONObject req = new JSONObject().fluentPut("head", new JSONObject().fluentPut("code", code)).fluentPut("field", field);
        try {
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
        String code = post("User_code", "account", phone).getJSONObject("body").getString("code");
        return post("User_register", "account", phone, "verify", code, "password", "abc123", "phonecode", "86", "tjr", tjr)
                .getJSONObject("body").getString("uid");
    }

    /** The intent `from` started last, which must open cls. */
    protected static Intent nextIntent(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The screen `from` started last, which must be cls, created as the app creates it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
