/*
 * Tests the raster-video screen GxVideoActivity, which is reached from tab 2's gx_video button and
 * gated to VIP users. Time is advanced with the main looper's idleFor, which drives the
 * elapsed-time label and the raster's blink toggling. The raster settings dialog changes mode,
 * level and speed, and those choices are saved in the "RasterSettings" prefs and restored when the
 * screen is rebuilt. Picking a video first needs READ_MEDIA_VIDEO. If granted, a picker opens and
 * the chosen URI plays. If denied, a dialog leads to the app's system settings page.
 */
package com.example.xyyeye;

import static com.example.xyyeye.TrainingTabTest.dialogText;
import static com.example.xyyeye.TrainingTabTest.tab2;
import static com.example.xyyeye.TrainingTabTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import com.example.xyyeye.gxvideo.GxVideoActivity;
import com.example.xyyeye.gxvideo.RasterView;

@RunWith(RobolectricTestRunner.class)
public class GxVideoTest extends AppTest {

    /**
     * Advances the main looper's simulated clock and runs every task posted within that span, such
     * as timer ticks and blink flips.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** GxVideoActivity as tab 2's gx_video button starts it for a VIP. */
    private static GxVideoActivity open() {
        signIn("13800000001", true);
        MainActivity a = tab2();
        a.findViewById(R.id.gx_video).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GxVideoActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(GxVideoActivity.class, i).setup().get();
    }

    /**
     * Tapping change_video_btn must ask for READ_MEDIA_VIDEO alone. On a grant the application is
     * granted the permission too, so checks made inside the callback pass. The result is then
     * delivered with the request's own code.
     */
    private static void requestAndAnswer(GxVideoActivity g, int result) {
        g.findViewById(R.id.change_video_btn).performClick();
        String[] asked = shadowOf(g).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, asked);
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(g.getApplication()).grantPermissions(asked);
        g.onRequestPermissionsResult(shadowOf(g).getLastRequestedPermission().requestCode, asked, new int[]{result});
    }

    @Test
    public void rasterVideoTimerRasterControlsAndPickedVideoPlays() {
        GxVideoActivity g = open();
        RasterView raster = g.findViewById(R.id.raster_view);
        // The label already reads 1 s right after setup, and 61 s of idling gives 1 min 2 s, so
        // the count starts at one.
        assertEquals("已进行：0 分钟 1 秒", text(g, R.id.time_label));
        idle(61_000);
        assertEquals("已进行：1 分钟 2 秒", text(g, R.id.time_label));
        assertTrue(raster.isScrolling());
        assertEquals(View.VISIBLE, raster.getVisibility());

        // Turning the raster off hides it, relabels the button to 开启光栅 and saves isRunning =
        // false.
        g.findViewById(R.id.toggle_raster_btn).performClick();
        assertEquals("开启光栅", text(g, R.id.toggle_raster_btn));
        assertEquals(View.GONE, raster.getVisibility());
        assertFalse(g.getSharedPreferences("RasterSettings", Context.MODE_PRIVATE).getBoolean("isRunning", true));
        g.findViewById(R.id.toggle_raster_btn).performClick();
        assertEquals("关闭光栅", text(g, R.id.toggle_raster_btn));
        assertTrue(raster.isScrolling());
        assertEquals(View.VISIBLE, raster.getVisibility());

        // After switching to portrait, the button offers 横屏 as the next orientation.
        g.findViewById(R.id.orientation_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, g.getRequestedOrientation());
        assertEquals("横屏", text(g, R.id.orientation_btn));

        g.findViewById(R.id.raster_settings_btn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Blink mode stops scrolling and flips the view between INVISIBLE and VISIBLE every 500
        // ms.
        d.findViewById(R.id.rb_blink_mode).performClick();
        assertFalse(raster.isScrolling());
        idle(500);
        assertEquals(View.INVISIBLE, raster.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, raster.getVisibility());
        // The level goes from its default 5 to 6, and the new value is saved at once. Speed
        // likewise goes from 5 to 6.
        d.findViewById(R.id.increase_level).performClick();
        assertEquals("6", ((TextView) d.findViewById(R.id.level_value)).getText().toString());
        assertEquals(6, g.getSharedPreferences("RasterSettings", Context.MODE_PRIVATE).getInt("level", 0));
        d.findViewById(R.id.increase_speed).performClick();
        assertEquals("6", ((TextView) d.findViewById(R.id.speed_value)).getText().toString());
        d.findViewById(R.id.rb_grid_mode).performClick();
        assertEquals(RasterView.STYLE_GRID, raster.getRasterStyle());
        // Back in scroll mode, the view is still visible after 1500 ms, so blinking has stopped.
        d.findViewById(R.id.rb_scroll_mode).performClick();
        assertTrue(raster.isScrolling());
        idle(1500);
        assertEquals(View.VISIBLE, raster.getVisibility());
        d.findViewById(R.id.close_dialog).performClick();
        assertFalse(d.isShowing());

        requestAndAnswer(g, PackageManager.PERMISSION_GRANTED);
        Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        VideoView video = g.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.video_placeholder).getVisibility());
        assertEquals("content://media/external/video/media/7", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void savedRasterSettingsComeBackOnReopen() {
        GxVideoActivity g = open();
        g.findViewById(R.id.raster_settings_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.decrease_level).performClick();
        g.findViewById(R.id.toggle_raster_btn).performClick();
        // A new instance built from the same intent must read back both the raster-off state and
        // the level of 4, one below the default 5.
        GxVideoActivity again = Robolectric.buildActivity(GxVideoActivity.class, g.getIntent()).setup().get();
        assertEquals("开启光栅", text(again, R.id.toggle_raster_btn));
        assertEquals(View.GONE, again.findViewById(R.id.raster_view).getVisibility());
        again.findViewById(R.id.raster_settings_btn).performClick();
        assertEquals("4", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.level_value)).getText().toString());
    }

    @Test
    public void rasterVideoIsVipOnly() {
        // Without VIP the button starts nothing and shows the permission dialog.
        signIn("13800000001", false);
        MainActivity a = tab2();
        a.findViewById(R.id.gx_video).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("您还未开通权限，请开通权限后使用", dialogText(R.id.dialog_messagew));
    }

    @Test
    public void deniedStoragePermissionLeadsToAppSettings() {
        GxVideoActivity g = open();
        requestAndAnswer(g, PackageManager.PERMISSION_DENIED);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请在设置中手动开启文件读取权限", shadowOf(d).getMessage().toString());
        // Earlier started activities are drained, so the next one read is the one launched by the
        // dialog's button.
        while (shadowOf(g).getNextStartedActivity() != null) {
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs tasks already posted to the main looper without moving its clock.
        idle(0);
        Intent i = shadowOf(g).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + g.getPackageName(), i.getDataString());
    }
}
