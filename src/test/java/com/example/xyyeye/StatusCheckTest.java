/*
 * Drives MainActivity's launch-time status check against the scripted Backend and checks what each
 * answer leaves behind: the stored SharedPreferences, toasts, dialogs, and whether the ViewPager
 * gets its three-tab adapter. Each test sets up prefs or Backend answers, launches through
 * Robolectric, then inspects dialogs through myDialog and count. ShadowDialog keeps every dialog
 * shown during a test, so counts grow across relaunches and retries. The tests use the number of
 * ProgressDialogs as the number of checks started. Where a check fails, the tests expect the
 * adapter to stay null.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.xyyeye.myfrg5nr.Wxbdphone;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StatusCheckTest extends AppTest {

    /**
     * Backend path of the status-check request; tests script its answer with Backend.answer before
     * launching.
     */
    private static final String SHENHE = "/public/index.php/adm/login/shenhenew";

    /**
     * setup() runs the lifecycle through resume, so the status check has begun by the time
     * launch() returns.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * An adapter is expected only after a passing check, so tests call this only where the check
     * should succeed.
     */
    private static ViewPager tabs(MainActivity a) {
        ViewPager pager = a.findViewById(R.id.viepg_didh);
        waitUntil(() -> pager.getAdapter() != null);
        return pager;
    }

    /** The showing MyDialognew with this title, waited for. */
    private static Dialog myDialog(String title) {
        // The one-element array holds the match because the lambda cannot assign a local directly.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            // Each poll rescans every dialog shown so far and keeps a showing one whose dlg_title
            // matches, which skips a dismissed earlier dialog with the same title.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.findViewById(R.id.dlg_title);
                if (d.isShowing() && t != null && title.equals(t.getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int count(Class<?> type, int viewId) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A viewId of 0 counts every dialog of the type; otherwise the dialog must contain
            // that view. Dismissed dialogs still count, since getShownDialogs keeps them.
            if (type.isInstance(d) && (viewId == 0 || d.findViewById(viewId) != null)) n++;
        }
        return n;
    }

    @Test
    public void statusCheckStoresSettingsAndShowsTabs() {
        signIn("13800000001", false);
        Backend.setNotice(3, "周末停机维护");
        MainActivity a = launch();
        // One ProgressDialog right after launch means the check started once.
        assertEquals(1, count(ProgressDialog.class, 0));
        ViewPager pager = tabs(a);
        // count cannot tell whether the progress dialog is dismissed, so isShowing is checked here
        // once the tabs exist.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        FragmentPagerAdapter ad = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(ad.getItem(0) instanceof Myfrg1 && ad.getItem(1) instanceof Myfrg2 && ad.getItem(2) instanceof Myfrg5);
        assertEquals(3, ad.getCount());
        SharedPreferences p = prefs();
        assertEquals(1, p.getInt("dangercod", -1));
        assertEquals(8, p.getInt("paycod", -1));
        assertEquals("support_sample", p.getString("wxh", null));
        assertTrue(p.getBoolean("isshowgmm", false));
        assertEquals("1", p.getString("ischeckcode", null));
        assertEquals("http://203.0.113.10/games/", p.getString("baseurl", null));
        assertEquals(0, p.getInt("status", -1));
        // zmdtime is a millisecond value, required here to be at least 36,000,000 (10 hours).
        assertTrue(p.getLong("zmdtime", 0) >= Duration.ofHours(10).toMillis());
        assertEquals("目希状态正常vip0", ShadowToast.getTextOfLatestToast());
        SharedPreferences notice = a.getSharedPreferences("noticemsg", Context.MODE_PRIVATE);
        // The notice prefs are written later than the tabs, hence the wait; num 3 and msg come
        // from Backend.setNotice.
        waitUntil(() -> notice.getInt("num", 0) == 3);
        assertEquals("周末停机维护", notice.getString("msg", null));
        assertTrue(notice.getBoolean("isnew", false));

        BottomNavigationView nav = a.findViewById(R.id.btmNvgtionvie_didh);
        // Tab sync runs both ways: the bottom item dibudh05 selects page 2, and paging to 1 checks
        // menu item 1 and unchecks item 2.
        nav.findViewById(R.id.dibudh05).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(nav.getMenu().getItem(1).isChecked());
        assertFalse(nav.getMenu().getItem(2).isChecked());
    }

    @Test
    public void networkErrorRetryRerunsTheCheckAndExitQuits() {
        // Accepting the consent screen stores fristin 1; tests without signIn set it before
        // launching.
        prefs().edit().putInt("fristin", 1).commit();
        // Status 0 with no body makes the check end in a 联接错误 toast and dialog, and leaves the
        // adapter null.
        Backend.answer(SHENHE, 0, null);
        MainActivity a = launch();
        Dialog first = myDialog("联接错误");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("联接错误："));
        assertNull(((ViewPager) a.findViewById(R.id.viepg_didh)).getAdapter());
        // Confirm reruns the check: the tally rises to 2 and a new error dialog appears instead of
        // the first one being reshown.
        first.findViewById(R.id.dlg_confirm).performClick();
        assertEquals(2, count(ProgressDialog.class, 0));
        Dialog second = myDialog("联接错误");
        assertTrue(second != first);
        // Cancel on the error dialog must quit the app, as judged by exits.
        assertTrue(exits(() -> second.findViewById(R.id.dlg_cancel).performClick()));
    }

    @Test
    public void unparsableAnswerShowsDialogWhoseRetryReachesTabs() {
        prefs().edit().putInt("fristin", 1).commit();
        // An HTML body with status 200 cannot be parsed, which gives the 解析失败 dialog whose message
        // carries the support id support_sample.
        Backend.answer(SHENHE, 200, "<html>busy</html>");
        MainActivity a = launch();
        Dialog d = myDialog("解析失败");
        assertEquals("请重试或联系客服加微信号:support_sample", ((TextView) d.findViewById(R.id.dlg_msg)).getText().toString());
        // Backend is reset before confirm so that the retry gets a parsable answer. The guest then
        // sees the not-logged-in toast, and litishow 5 is stored.
        Backend.reset();
        d.findViewById(R.id.dlg_confirm).performClick();
        assertEquals(3, tabs(a).getAdapter().getCount());
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs().getInt("litishow", 0));
    }

    @Test
    public void dangerCodeZeroLocksTheTabsForAnHour() {
        prefs().edit().putInt("fristin", 1).commit();
        // dangercod 0 blocks the app: toast D:0, no adapter, and zmdtime set more than 59 minutes
        // (3,540,000 ms) ahead.
        Backend.answer(SHENHE, 200, "{\"dangercod\":0,\"litishow\":5,\"wxh\":\"w1\",\"paycod\":8,"
                + "\"isshowmianze\":1,\"isshowgmm\":1}");
        MainActivity a = launch();
        waitUntil(() -> prefs().getInt("dangercod", 1) == 0);
        assertEquals("D:0", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) a.findViewById(R.id.viepg_didh)).getAdapter());
        assertTrue(prefs().getLong("zmdtime", 0) - System.currentTimeMillis() > Duration.ofMinutes(59).toMillis());

        Backend.reset();
        // While zmdtime lies ahead, a relaunch starts no check even after Backend.reset: the tally
        // stays 1 and the adapter stays null.
        MainActivity b = launch();
        assertEquals(1, count(ProgressDialog.class, 0));
        assertNull(((ViewPager) b.findViewById(R.id.viepg_didh)).getAdapter());

        // Moving zmdtime 1 ms into the past ends the lock. The next launch runs a check (tally 2),
        // gets the default answer and stores dangercod 1.
        prefs().edit().putLong("zmdtime", System.currentTimeMillis() - 1).commit();
        MainActivity c = launch();
        assertEquals(2, count(ProgressDialog.class, 0));
        tabs(c);
        assertEquals(1, prefs().getInt("dangercod", -1));
    }

    @Test
    public void unknownUidGetsCode5AndIsSignedOutForTheSession() {
        // uid 4242 is unknown to Backend. The toast shows the answer's code 5, Myaplctn.uid and
        // vip are zeroed, and the tabs still load.
        prefs().edit().putInt("fristin", 1).putInt("uid", 4242).putString("username", "旧号")
                .putInt("status", 0).commit();
        MainActivity a = launch();
        tabs(a);
        assertEquals("失败：5用户不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Myaplctn.uid);
        assertEquals(0, Myaplctn.vip);
    }

    @Test
    public void upvipButtonRechecksAtMostEvery2500ms() {
        signIn("13800000002", false);
        MainActivity a = launch();
        tabs(a);
        // overtim is a Unix time in seconds, 86,400 s (one day) ahead; after the recheck, viptime
        // holds that same number.
        Backend.grantVip("13800000002", 1, String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        long t0 = System.currentTimeMillis();
        a.findViewById(R.id.upvip_btn).performClick();
        // The first click starts a recheck (tally 2). A second click straight away is refused with
        // a toast and starts none.
        assertEquals(2, count(ProgressDialog.class, 0));
        a.findViewById(R.id.upvip_btn).performClick();
        assertEquals("至少间隔3秒才能更新一次权限", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(ProgressDialog.class, 0));
        // Once status turns 1, the activity starts a new MainActivity and finishes itself.
        waitUntil(() -> prefs().getInt("status", 0) == 1);
        assertEquals(Long.parseLong(Backend.user("13800000002").overtim), prefs().getLong("viptime", 0));
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Clicks repeat until a third recheck starts, which must be at least 2,500 ms after t0.
        waitUntil(() -> {
            a.findViewById(R.id.upvip_btn).performClick();
            return count(ProgressDialog.class, 0) == 3;
        });
        assertTrue(System.currentTimeMillis() - t0 >= 2500);
        waitUntil(() -> "目希状态正常vip1".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactDialogForNonVipAtMostOncePerTwoHours() {
        prefs().edit().putInt("fristin", 1).commit();
        // A guest without VIP gets one contact dialog (btn_contact), and last_contact_dialog_time
        // is stamped within the last minute.
        tabs(launch());
        assertEquals(1, count(Dialog.class, R.id.btn_contact));
        long shown = prefs().getLong("last_contact_dialog_time", 0);
        assertTrue(System.currentTimeMillis() - shown < Duration.ofMinutes(1).toMillis());
        // A relaunch adds no second dialog; backdating the stamp by two hours lets the next launch
        // show one.
        tabs(launch());
        assertEquals(1, count(Dialog.class, R.id.btn_contact));
        prefs().edit().putLong("last_contact_dialog_time", shown - Duration.ofHours(2).toMillis()).commit();
        tabs(launch());
        assertEquals(2, count(Dialog.class, R.id.btn_contact));
    }

    @Test
    public void vipWithoutPhoneIsAskedToBindOne() {
        signIn("13800000003", true);
        // An empty moble on a VIP brings the 提 示 bind-phone dialog in place of the contact dialog;
        // confirm then opens Wxbdphone.
        prefs().edit().putString("moble", "").commit();
        MainActivity a = launch();
        Dialog d = myDialog("提 示");
        assertEquals("微信登录还要绑定一下手机号的", ((TextView) d.findViewById(R.id.dlg_msg)).getText().toString());
        assertEquals(0, count(Dialog.class, R.id.btn_contact));
        tabs(a);
        assertEquals(1, prefs().getInt("status", 0));
        d.findViewById(R.id.dlg_confirm).performClick();
        assertEquals(Wxbdphone.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
