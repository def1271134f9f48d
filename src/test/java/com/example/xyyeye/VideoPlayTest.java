/*
 * Robolectric tests of VideoPlayActivity as reached from a card on the video tab. They cover
 * episode lists and URLs, the episode dialog, full screen across a rotation, the purchase prompt
 * for users without the needed membership level, the raster overlay and its saved settings, and
 * playback error toasts. Every test signs in first, and grant then sets the membership both on the
 * stub user and in the local preferences. tapCard reuses the VideoListTest helpers to click a card
 * and builds the player from the intent MainActivity started, so the tests use the real launch
 * extras.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.xyyeye.gxvideo.RasterView;
import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.pay.Gomaiye;
import com.example.xyyeye.xlvideo.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest extends AppTest {

    static final String PHONE = "13800000001";
    static final String BASE = "http://adm.videoservice.example/video/";
    /**
     * Expected episode URLs are this percent-encoded folder under BASE followed by the episode
     * number and .mp4.
     */
    static final String BEAR = BASE + "%E5%B0%8F%E7%86%8A%E5%8E%86%E9%99%A9/";

    /** VIP of this level, kept in the prefs the way the status check keeps it. */
    private static void grant(int level) {
        // The expiry is in seconds, 30 days ahead: now / 1000 + 2,592,000.
        long overtim = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        // grantVip dereferences the user found by phone, so signIn must have created that user
        // first.
        Backend.grantVip(PHONE, level, String.valueOf(overtim));
        // The same level and expiry go into the prefs keys "status" and "viptime", so the app sees
        // the membership without its own status check.
        prefs().edit().putInt("status", level).putLong("viptime", overtim).commit();
    }

    /** Taps the card with this title on tab 1 and opens the screen it starts. */
    private static ActivityController<VideoPlayActivity> tapCard(MainActivity a, String title) {
        View rv = a.findViewById(R.id.rv_category_list);
        // The list must be visible before searching, since find only sees rows that have been
        // bound.
        waitUntil(() -> rv.getVisibility() == View.VISIBLE);
        ((View) VideoListTest.find(a, title).getParent()).performClick();
        // setup() runs the lifecycle through resume, so the returned controller's activity is
        // already showing.
        return Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(a).getNextStartedActivity()).setup();
    }

    private static String uri(VideoPlayActivity p) {
        // The purchase tests expect null here when playback was never started.
        return shadowOf((VideoView) p.findViewById(R.id.vv_video_play)).getVideoURIString();
    }

    /**
     * Level 10 must open all 12 episodes, and playback must start at episode 1 with the loading
     * tip shown.
     */
    @Test
    public void proMemberPlaysEpisodesPicksFromDialogAndGoesFullScreen() {
        signIn(PHONE, false);
        grant(10);
        ActivityController<VideoPlayActivity> c = tapCard(VideoListTest.openTab1(), "小熊历险");
        VideoPlayActivity p = c.get();
        assertEquals("小熊历险", ((TextView) p.findViewById(R.id.tv_play_title)).getText().toString());
        ViewGroup eps = p.findViewById(R.id.ll_episode_list);
        assertEquals(12, eps.getChildCount());
        assertEquals(BEAR + "1.mp4", uri(p));
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_loading_tip).getVisibility());

        // Child index 2 plays episode 3: buttons are zero-based while URLs number from 1.
        eps.getChildAt(2).performClick();
        assertEquals(BEAR + "3.mp4", uri(p));

        // Picking index 4 in the dialog plays episode 5 and must dismiss the dialog.
        p.findViewById(R.id.btn_float_episode).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup list = d.findViewById(R.id.dialog_episode_list);
        assertEquals(12, list.getChildCount());
        list.getChildAt(4).performClick();
        assertEquals(BEAR + "5.mp4", uri(p));
        assertFalse(d.isShowing());

        p.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        // The rotation is applied by hand through qualifiers and a landscape Configuration.
        // assertSame requires configurationChange to keep the same activity instance rather than
        // recreate it, so playback stays on episode 5.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(p.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        assertSame(p, c.get());
        assertEquals(BEAR + "5.mp4", uri(p));
        assertEquals(View.GONE, p.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.float_controls).getVisibility());
        // Leaving full screen must request portrait again.
        p.findViewById(R.id.btn_exit_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
    }

    /**
     * A signed-in user with no level still gets the player and 8 episode buttons, but sees a toast
     * and a purchase dialog, and no video URI is set.
     */
    @Test
    public void nonMemberAndEconomyMemberAreAskedToBuy() {
        signIn(PHONE, false);
        VideoPlayActivity p = tapCard(VideoListTest.openTab1(), "星空列车").get();
        assertEquals(8, ((ViewGroup) p.findViewById(R.id.ll_episode_list)).getChildCount());
        assertEquals("开通会员后，才可观看完整视频哦～", ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof Dialogaddweixin);
        assertEquals("您还未开通权限，请开通权限后使用",
                ((TextView) d.findViewById(R.id.dialog_messagew)).getText().toString());
        assertNull(uri(p));
        // Confirming the dialog must start the Gomaiye screen.
        d.findViewById(R.id.dialog_yes).performClick();
        assertEquals(Gomaiye.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // With level 1 granted and the video cache cleared, the next openTab1 starts without
        // cached list data. The purchase dialog must still appear, so level 1 does not unlock this
        // series.
        grant(1);
        p.getSharedPreferences("video_cache", Context.MODE_PRIVATE).edit().clear().commit();
        p = tapCard(VideoListTest.openTab1(), "星空列车").get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Dialogaddweixin);
        assertNull(uri(p));
    }

    /**
     * The raster starts on and scrolling, and each toggle flips the button text and visibility.
     * The third toggle leaves it off, and that is saved as isRunning false.
     */
    @Test
    public void rasterToggleAndSettingsAreSavedAndComeBack() {
        signIn(PHONE, false);
        VideoPlayActivity p = tapCard(VideoListTest.openTab1(), "海底世界").get();
        TextView toggle = p.findViewById(R.id.toggle_raster_btn);
        RasterView raster = p.findViewById(R.id.raster_view);
        assertEquals("关闭光栅", toggle.getText().toString());
        assertTrue(raster.isScrolling());
        toggle.performClick();
        assertEquals("开启光栅", toggle.getText().toString());
        assertEquals(View.GONE, raster.getVisibility());
        toggle.performClick();
        assertTrue(raster.isScrolling());
        assertEquals(View.VISIBLE, raster.getVisibility());
        toggle.performClick();
        assertEquals(View.GONE, raster.getVisibility());

        p.findViewById(R.id.raster_settings_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // While the raster is off, the settings dialog hides its close-raster button.
        assertEquals(View.GONE, d.findViewById(R.id.btn_close_raster).getVisibility());
        d.findViewById(R.id.increase_level).performClick();
        assertEquals("6", ((TextView) d.findViewById(R.id.level_value)).getText().toString());
        // Blink and then grid are clicked; the last choice is the one restored, reported as style
        // 1 after restart.
        d.findViewById(R.id.rb_blink_mode).performClick();
        d.findViewById(R.id.rb_grid_mode).performClick();
        d.findViewById(R.id.close_dialog).performClick();
        assertFalse(d.isShowing());
        // The main looper is idled before RasterSettings is read, so work posted when the dialog
        // closed has run.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences sp = p.getSharedPreferences("RasterSettings", Context.MODE_PRIVATE);
        assertEquals(6, sp.getInt("level", 0));
        assertFalse(sp.getBoolean("isRunning", true));

        // A fresh activity built from the same intent must restore everything from RasterSettings:
        // raster off and not scrolling, style 1, level 6. Turning it on then shows the view.
        p = Robolectric.buildActivity(VideoPlayActivity.class, p.getIntent()).setup().get();
        raster = p.findViewById(R.id.raster_view);
        assertEquals("开启光栅", ((TextView) p.findViewById(R.id.toggle_raster_btn)).getText().toString());
        assertEquals(View.GONE, raster.getVisibility());
        assertFalse(raster.isScrolling());
        assertEquals(1, raster.getRasterStyle());
        p.findViewById(R.id.toggle_raster_btn).performClick();
        assertEquals(View.VISIBLE, raster.getVisibility());
        p.findViewById(R.id.raster_settings_btn).performClick();
        assertEquals("6", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.level_value)).getText().toString());
    }

    @Test
    public void playbackFailuresShowTheirMessages() {
        signIn(PHONE, false);
        grant(10);
        // One video names server key s9, which is absent from servers. The other uses s1 with 2
        // episodes.
        Backend.answer(VideoListTest.LIST, 200, "{\"code\":1,\"data\":{\"servers\":{\"s1\":\"" + BASE + "\"},"
                + "\"categories\":[{\"key\":\"k\",\"name\":\"分类\"}],\"list\":["
                + "{\"title\":\"无源\",\"description\":\"d\",\"category_key\":\"k\",\"server_key\":\"s9\"},"
                + "{\"title\":\"好片\",\"description\":\"d\",\"category_key\":\"k\",\"server_key\":\"s1\",\"episodes\":2}]}}");
        MainActivity a = VideoListTest.openTab1();
        View rv = a.findViewById(R.id.rv_category_list);
        waitUntil(() -> rv.getVisibility() == View.VISIBLE);
        ((View) VideoListTest.find(a, "无源").getParent()).performClick();
        // A card whose server cannot be resolved shows a toast and must start no activity.
        assertEquals("联网后可观看完整视频哦～", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        VideoPlayActivity p = tapCard(a, "好片").get();
        VideoView vv = p.findViewById(R.id.vv_video_play);
        // The error listener is called directly, since no decoder runs under Robolectric. The
        // toast must appear and the loading tip must hide.
        shadowOf(vv).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("视频无法播放（格式不支持或地址无效） 😥", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, p.findViewById(R.id.tv_loading_tip).getVisibility());

        ((ViewGroup) p.findViewById(R.id.ll_episode_list)).getChildAt(1).performClick();
        // Episode 2 is selected and the looper is advanced 8 seconds with no prepared callback.
        // The timeout toast must appear, so the load timeout is at most 8 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("视频加载超时，请检查网络或联系客服 😥", ShadowToast.getTextOfLatestToast());
    }
}
