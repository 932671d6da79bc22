package com.renlelia.daikuanapp;

import android.os.Looper;

import com.renlelia.daikuanapp.utils.LoadingDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stub.ServiceStub;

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

    /** The loading dialog is static: close it while its test's looper still runs, or the next test's first dialog fails. */
    @After
    public void closeLoadingDialog() {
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
}
