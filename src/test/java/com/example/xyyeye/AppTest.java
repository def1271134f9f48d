package com.example.xyyeye;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import org.junit.Before;
import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

/** Shared set-up: the backend replacement in this JVM, the app's static state cleared between tests. */
public abstract class AppTest {

    /**
     * Started once per class. resetState clears its data before each test.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void resetState() {
        // Myaplctn keeps login state in statics that outlive any Activity. Without this reset, one
        // test's sign-in would carry into the next.
        Backend.reset();
        Myaplctn.vip = 0;
        Myaplctn.uid = 0;
        Myaplctn.username = null;
        Myaplctn.viptime = 0;
        Myaplctn.usedtime = 0;
        Myaplctn.iswxl = false;
        Myaplctn.isshowgm = true;
    }

    /** The app's "eyemod" preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("eyemod", Context.MODE_PRIVATE);
    }

    /** An account in the backend, signed in on this device the way Login stores it; VIP only when asked. */
    public static Backend.User signIn(String phone, boolean vip) {
        Backend.User u = Backend.addUser(phone, "pass123", "小明");
        // VIP end time in seconds, 30 days ahead: 30 * 24 * 3600 = 2592000 s from now.
        long overtim = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        if (vip) Backend.grantVip(phone, 1, String.valueOf(overtim));
        prefs().edit().putInt("fristin", 1).putInt("uid", u.id).putString("username", u.username)
                .putString("moble", phone).putInt("status", vip ? 1 : 0).putLong("viptime", vip ? overtim : 0)
                .putString("baseurl", "http://203.0.113.10/games/").commit();
        return u;
    }

    /** Runs the action with System.exit trapped; true when the action called it. */
    public static boolean exits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so this manager can later be replaced by the old one.
        // Only exit is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            action.run();
            return false;
        } catch (Throwable t) {
            // Code between the action and System.exit may wrap the exception, so the whole cause
            // chain is searched.
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c instanceof ExitTrapped) return true;
            }
            // Any failure that is not a trapped exit reaches the test unchanged.
            throw t;
        } finally {
            System.setSecurityManager(old);
        }
    }

    static class ExitTrapped extends SecurityException {
    }

    /** Runs the main looper until the condition holds (OkHttp answers arrive on its own threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after 10 s. Each round idles the looper, then sleeps 20 ms so answers from
        // other threads can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
