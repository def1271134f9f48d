/*
 * Checks the profile tab, the third pager page (Myfrg5). It covers header text by login and VIP
 * tier, the notice badge, the WeChat and disclaimer dialogs and the exit button. profile() builds
 * a fresh MainActivity on each call and waits for both the pager adapter and the stored notice
 * number in the "noticemsg" preferences. It then taps the bottom tab and returns the fragment's
 * view, so notice state stored by one launch is seen by the next. signIn and Backend.setNotice
 * prepare account and server state before profile() is called.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.other.Tipsdialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest extends AppTest {

    /** Launches the app, waits for the status check and the notice, opens the profile tab; returns its view. */
    private static View profile(int noticeNum) {
        // A new activity per call makes the notice fetch run again, which
        // readNoticeStaysReadUntilANewerOneArrives relies on to see a newer notice.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viepg_didh);
        // Waiting on the notice number as well as the adapter means the fetched notice is already
        // stored when the tab opens, so the badge reflects it.
        waitUntil(() -> pager.getAdapter() != null && notices().getInt("num", 0) == noticeNum);
        a.findViewById(R.id.dibudh05).performClick();
        // Index 2 is the page that dibudh05 opens; the cast fails if the adapter returns another
        // fragment type there.
        Myfrg5 f = (Myfrg5) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        waitUntil(() -> f.getView() != null);
        return f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static SharedPreferences notices() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("noticemsg", Context.MODE_PRIVATE);
    }

    @Test
    public void vipProfileShowsHeaderAndReadingTheNoticeMarksItRead() {
        Backend.User u = signIn("13800000011", true);
        Backend.setNotice(2, "本周六系统升级");
        View v = profile(2);
        assertEquals(u.id + ":小明", text(v, R.id.logo_usernuame));
        assertEquals("当前权限：经济版用户1", text(v, R.id.logo_status));
        assertEquals("  当前版本：1.0", text(v, R.id.logo_uid));
        // The expected text treats overtim as seconds since the epoch, times 1000 for Date,
        // formatted in the default time zone; a value of 86400 would give 1970年01月02日 00:00:00 in
        // UTC.
        String expiry = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                .format(new Date(Long.parseLong(u.overtim) * 1000L));
        assertEquals(expiry, text(v, R.id.surplustime));
        assertEquals(View.VISIBLE, v.findViewById(R.id.surplustime).getVisibility());
        // A VIP header hides the pyaparent block that the logged-out header shows.
        assertEquals(View.GONE, v.findViewById(R.id.pyaparent).getVisibility());

        assertEquals(View.VISIBLE, v.findViewById(R.id.noticemsg).getVisibility());
        v.findViewById(R.id.notice).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof Tipsdialog && d.isShowing());
        assertEquals("本周六系统升级", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        // Opening the notice clears isnew (default true here, so a missing key would fail) and
        // hides the badge.
        assertFalse(notices().getBoolean("isnew", true));
        assertEquals(View.GONE, v.findViewById(R.id.noticemsg).getVisibility());
    }

    @Test
    public void readNoticeStaysReadUntilANewerOneArrives() {
        signIn("13800000012", false);
        View v = profile(1);
        v.findViewById(R.id.notice).performClick();
        // Relaunching with the same notice number 1 keeps the badge hidden; only the higher number
        // 5 brings it back and stores the new message.
        assertEquals(View.GONE, profile(1).findViewById(R.id.noticemsg).getVisibility());
        Backend.setNotice(5, "新课程上线");
        assertEquals(View.VISIBLE, profile(5).findViewById(R.id.noticemsg).getVisibility());
        assertEquals("新课程上线", notices().getString("msg", null));
    }

    @Test
    public void headerFollowsLoginAndVipTier() {
        prefs().edit().putInt("fristin", 1).commit();
        View out = profile(1);
        assertEquals("未登录，点击头像登录", text(out, R.id.logo_usernuame));
        assertEquals("当前权限：未登录", text(out, R.id.logo_status));
        assertEquals(View.GONE, out.findViewById(R.id.surplustime).getVisibility());
        assertEquals(View.VISIBLE, out.findViewById(R.id.pyaparent).getVisibility());

        signIn("13800000013", true);
        // Tier 19 with an expiry one day ahead, plus status 19 in preferences; the header then
        // shows 永久 instead of a date.
        Backend.grantVip("13800000013", 19, String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        prefs().edit().putInt("status", 19).commit();
        View pro = profile(1);
        assertEquals("当前权限：专业版用户19", text(pro, R.id.logo_status));
        assertEquals("永久", text(pro, R.id.surplustime));
    }

    @Test
    public void weChatDialogsCopyTheServerIdDisclaimerShowsAndExitQuits() {
        signIn("13800000014", false);
        // A stale wxh value is seeded so the dialogs below can be seen using the server's id
        // instead of it.
        prefs().edit().putString("wxh", "old_id").commit();
        View v = profile(1);
        assertEquals("当前权限：普通用户", text(v, R.id.logo_status));
        assertEquals(View.GONE, v.findViewById(R.id.surplustime).getVisibility());

        v.findViewById(R.id.addweixin).performClick();
        Dialog group = ShadowDialog.getLatestDialog();
        assertTrue(group instanceof Dialogaddweixin);
        // The message is read through the decor view because the text lives in the dialog's own
        // layout.
        assertEquals("请加辅导老师微信:support_sample 接你入群", text(group.getWindow().getDecorView(), R.id.dialog_messagew));
        group.dismiss();
        v.findViewById(R.id.addfriend).performClick();
        Dialog friend = ShadowDialog.getLatestDialog();
        assertEquals("您可复制辅导老师微信:support_sample 进行添加 ", text(friend.getWindow().getDecorView(), R.id.dialog_messagew));
        assertEquals("复制微信号", text(friend.getWindow().getDecorView(), R.id.dialog_yes));
        // The copy button puts the id on the clipboard and toasts a confirmation.
        friend.findViewById(R.id.dialog_yes).performClick();
        ClipboardManager cb = v.getContext().getSystemService(ClipboardManager.class);
        assertEquals("support_sample", cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制微信号，请加我们的老师吧~", ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, v.findViewById(R.id.user_mianze).getVisibility());
        v.findViewById(R.id.user_mianze).performClick();
        View disclaimer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("提 示", text(disclaimer, R.id.dlg_title));
        assertTrue(text(disclaimer, R.id.dlg_msg).startsWith("用途声明：本产品非药品"));

        assertTrue(exits(() -> v.findViewById(R.id.exit_btn).performClick()));
    }
}
