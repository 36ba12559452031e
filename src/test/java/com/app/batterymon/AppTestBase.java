package com.app.batterymon;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.batterymon.stubserver.StubServer;
import com.app.batterymon.util.SharePreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server once per sandbox and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server = StubServer.start();

    static {
        System.setProperty("batterymon.api", server.baseUrl());
        System.setProperty("batterymon.store", server.baseUrl() + "store/details?id=");
        System.setProperty("batterymon.naver", server.baseUrl());
    }

    /** Each test starts from the seed data and a fresh preferences cache (it is static in the app). */
    @Before
    public void resetState() throws Exception {
        server.reset();
        for (String name : new String[]{"sharedPreferences", "editor"}) {
            java.lang.reflect.Field field = SharePreferencesUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A phone account (prefix 82, password "secret1") stored as logged in, as the login screen does; returns the phone. */
    protected static String loggedIn() {
        String phone = "10" + (10000000 + (int) (Math.random() * 89999999));
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, server.createAccount("82", phone, "secret1"));
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, phone);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, phone);
        return phone;
    }

    /** Runs the main looper until the condition holds: requests answer on OkHttp's threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the action, which must call System.exit; the call is kept from ending the JVM. */
    protected static void expectExit(Runnable action) {
        try {
            withoutExit(action);
            fail("System.exit was not called");
        } catch (RuntimeException e) {
            for (Throwable t = e; !(t instanceof SecurityException); t = t.getCause()) {
                if (t == null) throw e;
            }
        }
    }

    /** Runs the action with System.exit turned into a SecurityException, so the JVM goes on. */
    protected static void withoutExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
