/*
 * Drives MainActivity under Robolectric through the consent dialog raised by setup(). Agreeing
 * lets startup go on until the ViewPager has its adapter and the "eyemod" preferences are written.
 * Closing the screen with the dialog open leaves the first-launch flag unset. Refusing exits the
 * app and writes the flag as 0. Each test reads the latest dialog from ShadowDialog, so it relies
 * on the consent dialog being the last one shown during setup().
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.example.xyyeye.other.Yonghusecretdlg;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void firstLaunchConsentThenStatusCheckShowsTabs() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // Passing the dialog's string form as the message names the dialog that actually appeared
        // when the check fails.
        assertTrue(String.valueOf(consent), consent instanceof Yonghusecretdlg);
        consent.findViewById(R.id.agree).performClick();
        SharedPreferences p = a.getSharedPreferences("eyemod", Context.MODE_PRIVATE);
        ViewPager pager = a.findViewById(R.id.viepg_didh);
        // The preference reads below depend on startup work that the agree click sets off, so they
        // come after this condition on the pager adapter, not straight after the click.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(1, p.getInt("fristin", 0));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(5, p.getInt("litishow", 0));
        assertNotNull(p.getString("wxh", null));
    }

    @Test
    public void consentDialogClosedWithTheScreenIsNoConsent() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Yonghusecretdlg);
        c.pause().stop().destroy();
        // Idling the main looper runs tasks posted during destroy before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs().getInt("fristin", 0));
    }

    @Test
    public void refusingConsentExitsAndKeepsItUnasked() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(exits(() -> consent.findViewById(R.id.notagree).performClick()));
        // A default of -1 tells a written 0 apart from a missing key, so this proves refusal
        // stored the flag as 0.
        assertEquals(0, prefs().getInt("fristin", -1));
    }
}
