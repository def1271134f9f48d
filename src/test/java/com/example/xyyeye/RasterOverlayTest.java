/*
 * Tests the raster overlay. This covers the start and stop buttons on MainActivity's first tab,
 * RasterOverlayService, which adds views to the window manager, and the settings dialog opened
 * from the overlay. Start checks VIP, then overlay permission, then whether the service is already
 * running, before sending the user home and starting the service; stop reports whether it was
 * running. Dialog changes are stored in the "RasterSettings" preferences and read back by a later
 * service instance. Close-raster hides the view, opens MainActivity and stops the service after a
 * delay.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.xyyeye.gxvideo.RasterView;
import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.pay.Gomaiye;
import com.example.xyyeye.util.RasterOverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RasterOverlayTest extends AppTest {

    /** The overlay window of the service that holds this view id (null when none). */
    private static View window(int id) {
        // Scans every root view added through the shadowed WindowManager and returns the first
        // that holds the id, since the raster and the settings button may sit in separate windows;
        // null lets tests check that destroy removed them.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(id) != null) return v;
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void vipStartsOverlayChangesSettingsAndStopsIt() {
        signIn("13800000002", true);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = VideoListTest.openTab1();
        a.findViewById(R.id.btn_start_raster).performClick();
        assertEquals("光栅悬浮窗已启动", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RasterOverlayService.class.getName(), start.getComponent().getClassName());

        // Robolectric records started services without running them, so the captured intent is
        // replayed by hand to create the overlay.
        ServiceController<RasterOverlayService> s = Robolectric.buildService(RasterOverlayService.class, start)
                .create().startCommand(0, 1);
        assertNotNull(window(R.id.raster_view));
        window(R.id.btn_settings_raster).findViewById(R.id.btn_settings_raster).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_close_raster).getVisibility());
        // One step up on level and on speed shows 6 for each, and slider progress 40 is displayed
        // as 70%.
        d.findViewById(R.id.increase_level).performClick();
        d.findViewById(R.id.rb_blink_mode).performClick();
        d.findViewById(R.id.increase_speed).performClick();
        SeekBar bar = d.findViewById(R.id.opacity_seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
        // Both listener calls are made, as a real drag ends with stop-tracking, and the stored
        // opacity of 70 is asserted later.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Blink was chosen, then grid, leaving scrollMode false and style 1; ring mode in the
        // later test stores 2.
        d.findViewById(R.id.rb_grid_mode).performClick();
        assertEquals("6", text(d, R.id.level_value));
        assertEquals("6", text(d, R.id.speed_value));
        assertEquals("70%", text(d, R.id.opacity_value));
        d.findViewById(R.id.close_dialog).performClick();
        assertFalse(d.isShowing());
        // The looper is idled so anything posted when the dialog closed runs before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences sp = a.getSharedPreferences("RasterSettings", Context.MODE_PRIVATE);
        assertEquals(6, sp.getInt("level", 0));
        assertFalse(sp.getBoolean("scrollMode", true));
        assertEquals(6, sp.getInt("scrollSpeed", 0));
        assertEquals(70, sp.getInt("opacity", 0));
        assertEquals(1, sp.getInt("style", 0));

        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(a, RasterOverlayService.class);
        // A fake running-service entry sends the start button down the already-running branch,
        // which starts no service.
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        a.findViewById(R.id.btn_start_raster).performClick();
        assertEquals("光栅已在运行中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        a.findViewById(R.id.btn_stop_raster).performClick();
        assertEquals("光栅悬浮窗已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(RasterOverlayService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Destroying the service removes both overlay windows.
        s.destroy();
        assertNull(window(R.id.raster_view));
        assertNull(window(R.id.btn_settings_raster));
    }

    @Test
    public void nonVipIsAskedToBuyAndStopReportsNotRunning() {
        signIn("13800000002", false);
        MainActivity a = VideoListTest.openTab1();
        a.findViewById(R.id.btn_start_raster).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof Dialogaddweixin);
        // The buy prompt's confirm button opens Gomaiye and no service is started; stop then
        // reports not started.
        assertEquals("开通经济版或专业版任意会员，均可使用此功能", text(d, R.id.dialog_messagew));
        assertEquals("去开通", text(d, R.id.dialog_yes));
        d.findViewById(R.id.dialog_yes).performClick();
        assertEquals(Gomaiye.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        a.findViewById(R.id.btn_stop_raster).performClick();
        assertEquals("光栅未启动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipWithoutOverlayPermissionIsSentToSettings() {
        signIn("13800000002", true);
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = VideoListTest.openTab1();
        a.findViewById(R.id.btn_start_raster).performClick();
        assertEquals("请先授予悬浮窗权限", ShadowToast.getTextOfLatestToast());
        // Without overlay permission the user is sent to the system overlay-permission screen
        // instead.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void savedSettingsComeBackAndCloseButtonStopsTheService() {
        // Built without a start intent; create alone adds the overlay windows.
        ServiceController<RasterOverlayService> s = Robolectric.buildService(RasterOverlayService.class).create();
        window(R.id.btn_settings_raster).findViewById(R.id.btn_settings_raster).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rb_blink_mode).performClick();
        d.findViewById(R.id.rb_ring_mode).performClick();
        // Blink, then ring, then a slower speed are chosen and the service destroyed, so the
        // values must survive in preferences for the next instance.
        d.findViewById(R.id.decrease_speed).performClick();
        d.findViewById(R.id.close_dialog).performClick();
        s.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        s = Robolectric.buildService(RasterOverlayService.class).create();
        RasterView raster = window(R.id.raster_view).findViewById(R.id.raster_view);
        // The new instance reads them back: not scrolling, style 2, speed 4.
        assertFalse(raster.isScrolling());
        assertEquals(2, raster.getRasterStyle());
        assertEquals(4, raster.getScrollSpeed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of looper time the non-scrolling raster is INVISIBLE.
        assertEquals(View.INVISIBLE, raster.getVisibility());

        window(R.id.btn_settings_raster).findViewById(R.id.btn_settings_raster).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close_raster).performClick();
        // Close-raster hides the view at once and starts MainActivity, but stopSelf happens only
        // after more looper time, as the two isStoppedBySelf checks show.
        assertEquals(View.GONE, raster.getVisibility());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(shadowOf(s.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
    }
}
