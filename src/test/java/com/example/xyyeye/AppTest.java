package com.example.xyyeye;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import org.junit.Before;
import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

/** Shared set-up: the backend replacement in this JVM, the app's static state cleared between tests. */
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void resetState() {
        Backend.reset();
        Myaplctn.vip = 0;
        Myaplctn.uid = 0;
        Myaplctn.username = null;
        Myaplctn.viptime = 0;
        Myaplctn.usedtime = 0;
        Myaplctn.iswxl = false;
        Myaplctn.isshowgm = true;
    }

    /** Runs the main looper until the condition holds (OkHttp answers arrive on its own threads). */
    public static void waitUntil(BooleanSupplier condition) {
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
