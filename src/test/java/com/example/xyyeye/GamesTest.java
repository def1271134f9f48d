/*
 * Tests the game grid on MainActivity's second tab, covering its 59 entries, their lock labels and
 * what tapping each one starts. Cells are built straight from the grid's adapter, and taps are
 * read back as the next started Intent, which is null when a gate dialog appears instead. The fake
 * Backend and the stored prefs set the user's status, VIP expiry and server game list before tab2
 * opens the screen. The last test follows one web game into Gamewebview: its loaded URL and query,
 * the play time saved on pause, and closing through the JavaScript bridge.
 */
package com.example.xyyeye;

import static com.example.xyyeye.TrainingTabTest.dialogText;
import static com.example.xyyeye.TrainingTabTest.tab2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.example.xyyeye.util.LocationWebview;

@RunWith(RobolectricTestRunner.class)
public class GamesTest extends AppTest {

    /**
     * Passing a null convertView makes the adapter build a fresh cell on each call, so reads never
     * see a recycled view.
     */
    private static View cell(GridView grid, int p) {
        return grid.getAdapter().getView(p, null, grid);
    }

    private static String label(GridView grid, int p, int id) {
        return ((TextView) cell(grid, p).findViewById(id)).getText().toString();
    }

    private static int icon(GridView grid, int p) {
        Drawable d = ((ImageView) cell(grid, p).findViewById(R.id.tlimg)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * The position doubles as the item id. The result is null when the tap started nothing, as
     * when a locked entry opens a dialog instead.
     */
    private static Intent tap(MainActivity a, GridView grid, int p) {
        grid.performItemClick(null, p, p);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Sets the same status 10 and one-hour expiry on the backend and in local prefs, so the grid
     * and later server checks agree. Status 10 unlocks entries that the plain VIP of signIn(...,
     * true) leaves locked.
     */
    private static void proUser() {
        long overtim = System.currentTimeMillis() / 1000 + 3600;
        signIn("13800000001", false);
        Backend.grantVip("13800000001", 10, String.valueOf(overtim));
        prefs().edit().putInt("status", 10).putLong("viptime", overtim).commit();
    }

    @Test
    public void gameGridKeepsOneEntryPerGameWhenItsViewIsRecreated() {
        signIn("13800000001", true);
        FragmentManager fm = tab2().getSupportFragmentManager();
        // Index 1 of the tab's fragments is taken to be the game grid fragment.
        Fragment f = fm.getFragments().get(1);
        // Detaching and re-attaching destroys and recreates the fragment's view. The count must
        // still be 59 afterwards, with no entry added twice.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        GridView grid = f.getView().findViewById(R.id.myfrg2_gridvie);
        assertEquals(59, grid.getAdapter().getCount());
        assertEquals("羊了个羊", label(grid, 58, R.id.tltext));
    }

    @Test
    public void gameGridShowsGamesAndOpensThemByTheirGates() {
        signIn("13800000001", true);
        MainActivity a = tab2();
        GridView grid = a.findViewById(R.id.myfrg2_gridvie);
        assertEquals(59, grid.getAdapter().getCount());
        assertEquals("拍蚊子", label(grid, 0, R.id.tltext));
        assertEquals(R.mipmap.ico_killmos, icon(grid, 0));
        // With signIn(..., true), position 11 is unlocked and position 12 is the first locked
        // entry.
        assertEquals("已开通", label(grid, 11, R.id.isclock));
        assertEquals("未开通", label(grid, 12, R.id.isclock));
        assertEquals("羊了个羊", label(grid, 58, R.id.tltext));
        assertEquals(R.mipmap.yanglegeyang, icon(grid, 58));

        Intent i = tap(a, grid, 0);
        assertEquals(LocationWebview.class.getName(), i.getComponent().getClassName());
        assertEquals("killmos", i.getStringExtra("url"));
        assertEquals("cow", tap(a, grid, 5).getStringExtra("url"));
        // The locked tap starts nothing and shows a dialog whose yes button copies the support
        // WeChat id to the clipboard.
        assertNull(tap(a, grid, 12));
        assertEquals("复制微信号", dialogText(R.id.dialog_yes));
        assertTrue(dialogText(R.id.dialog_messagew).startsWith("您是经济版用户"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support_sample", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void proLevelOpensHighGamesLocallyOrOnTheWeb() {
        proUser();
        MainActivity a = tab2();
        GridView grid = a.findViewById(R.id.myfrg2_gridvie);
        // At status 10 even the last entry is unlocked. Position 12 then opens in LocationWebview,
        // and position 47 adds its extra query text in the "itm" extra.
        assertEquals("已开通", label(grid, 58, R.id.isclock));
        Intent i = tap(a, grid, 12);
        assertEquals(LocationWebview.class.getName(), i.getComponent().getClassName());
        assertEquals("jumplr", i.getStringExtra("url"));
        i = tap(a, grid, 47);
        assertEquals("eyeboshi", i.getStringExtra("url"));
        assertEquals("&haskey=y&sce=twinklepoint", i.getStringExtra("itm"));
    }

    @Test
    public void gridGatesGuestNonVipAndExpiredVip() {
        // With fristin set and no signIn the user is a guest. Position 0 stays open, while
        // position 1 asks the user to log in.
        prefs().edit().putInt("fristin", 1).commit();
        MainActivity a = tab2();
        GridView grid = a.findViewById(R.id.myfrg2_gridvie);
        assertEquals("已开通", label(grid, 0, R.id.isclock));
        assertEquals("未开通", label(grid, 1, R.id.isclock));
        assertEquals("killmos", tap(a, grid, 0).getStringExtra("url"));
        assertNull(tap(a, grid, 1));
        assertEquals("您还未登录，请登录后使用", dialogText(R.id.dialog_messagew));

        // A signed-in account without VIP gets the permission prompt for a locked entry.
        signIn("13800000002", false);
        a = tab2();
        grid = a.findViewById(R.id.myfrg2_gridvie);
        assertNull(tap(a, grid, 3));
        assertEquals("您还未开通权限，请开通权限后使用", dialogText(R.id.dialog_messagew));

        signIn("13800000003", true);
        a = tab2();
        grid = a.findViewById(R.id.myfrg2_gridvie);
        // The expiry is set one second in the past, so after the refresh the locked tap shows the
        // expiry dialog.
        Myaplctn.viptime = System.currentTimeMillis() / 1000 - 1;
        a.findViewById(R.id.help0).performClick(); // a training-section tap refreshes the expiry the grid checks
        assertNull(tap(a, grid, 3));
        assertEquals("您的vip权限已到期，请续费，如有疑问，联系客服", dialogText(R.id.dialog_messagew));
    }

    @Test
    public void serverGameListAddsAndRemovesGamesForLongTimeVip() {
        signIn("13800000001", false);
        long overtim = System.currentTimeMillis() / 1000 + 3600;
        // The payment time is 30 days back, making this a long-standing VIP for the server's game
        // list.
        long paid = System.currentTimeMillis() / 1000 - 30L * 24 * 3600;
        // Comma-separated entries. As the asserts show, "拍蚊子&-1" removes that game, which leaves
        // 管道鸟 first. "合成塔防=hechengtafang&1" appends a game whose key names its icon and web
        // folder, so the count stays 59 (one removed, one added).
        String gmctr = "拍蚊子&-1,合成塔防=hechengtafang&1";
        Backend.grantVip("13800000001", 10, String.valueOf(overtim));
        Backend.user("13800000001").paytime = String.valueOf(paid);
        prefs().edit().putInt("status", 10).putLong("viptime", overtim).putLong("paytime", paid)
                .putString("gmctr", gmctr).commit();
        // The shenhenew answer repeats the same gmctr, status and times, so a server refresh at
        // startup does not undo the prefs above.
        Backend.answer("/public/index.php/adm/login/shenhenew", 200, "{\"dangercod\":1,\"litishow\":5,\"wxh\":\"support_sample\","
                + "\"paycod\":8,\"isshowmianze\":1,\"isshowgmm\":1,\"trainfun\":\"\",\"gmctr\":\"" + gmctr + "\","
                + "\"baseurl\":\"http://203.0.113.10/games/\",\"cod\":1,\"msg\":\"ok\",\"stu\":10,\"overtim\":" + overtim
                + ",\"usedtime\":\"0\",\"paytime\":" + paid + ",\"paymoney\":\"0\"}");
        MainActivity a = tab2();
        GridView grid = a.findViewById(R.id.myfrg2_gridvie);
        assertEquals(59, grid.getAdapter().getCount());
        assertEquals("管道鸟", label(grid, 0, R.id.tltext));
        assertEquals(R.mipmap.ico_flyfrid, icon(grid, 0));
        assertEquals("合成塔防", label(grid, 58, R.id.tltext));
        assertEquals(R.mipmap.hechengtafang, icon(grid, 58));
        assertEquals("flybrid", tap(a, grid, 0).getStringExtra("url"));
        // An added game opens at baseurl + key + "/index.html" instead of a local page.
        assertEquals("http://203.0.113.10/games/hechengtafang/index.html", tap(a, grid, 58).getStringExtra("url"));
    }

    @Test
    public void webGameLoadsUrlWithKeyRecordsTimeAndClosesFromJs() throws Exception {
        proUser();
        // 119_500 ms of used time and a progress of 4 are stored in advance. The game URL then
        // carries jd=5 (progress + 1), ish=1 and dio = uid * 111.
        prefs().edit().putLong("start_time", System.currentTimeMillis()).putLong("jxUsedTime", 119_500)
                .putInt("jd_progress", 4).putInt("ish", 1).commit();
        MainActivity a = tab2();
        Intent i = tap(a, a.findViewById(R.id.myfrg2_gridvie), 15);
        assertEquals(Gamewebview.class.getName(), i.getComponent().getClassName());
        assertEquals("http://203.0.113.10/games/movebox/index.html", i.getStringExtra("url"));
        ActivityController<Gamewebview> c = Robolectric.buildActivity(Gamewebview.class, i).setup();
        WebView web = (WebView) ((LinearLayout) c.get().findViewById(R.id.gameweblinlayout)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The crc value is only matched by shape: two groups of four lowercase letters or dashes,
        // each followed by a number ending in ".0".
        assertTrue(url, url.matches("http://203\\.0\\.113\\.10/games/movebox/index\\.html\\?crc=[a-z-]{4}\\d+\\.0[a-z-]{4}\\d+\\.0"
                + "&ex=1&dio=" + Myaplctn.uid * 111 + "&fun=\\d+&ish=1&degin=6&jd=5&spd=260&ex=1"));

        long resumed = System.currentTimeMillis();
        // At least 600 ms of real time must pass before pausing. Used time then reaches 119_500 +
        // 600 = 120_100 or more.
        waitUntil(() -> System.currentTimeMillis() - resumed > 600);
        c.pause();
        assertTrue(prefs().getLong("jxUsedTime", 0) >= 120_100);

        // The bridge is registered under "android". Its class is not referenced here, so
        // BackToAndroid is called by reflection and must finish the activity.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        bridge.getClass().getMethod("BackToAndroid").invoke(bridge);
        assertTrue(c.get().isFinishing());
    }
}
