/*
 * Robolectric tests that go from the profile tab of MainActivity into the password, settings,
 * phone-binding and account-cancel screens. They check the text on screen and the state left in
 * the in-JVM backend and the eyemod preferences. Each test seeds an account with signIn or
 * weChatUser, opens the target screen with the Intent that tapOnProfileTab captures, fills fields
 * with set and reads toasts with tap. Replies arrive off the main thread, so outcomes are polled
 * with waitUntil instead of being asserted right after a click.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import com.example.xyyeye.myfrg5nr.Canceluser;
import com.example.xyyeye.myfrg5nr.SetActivity;
import com.example.xyyeye.myfrg5nr.Wxbdphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /** Taps a view of the profile tab after the status check; the Intent it starts. */
    static Intent tapOnProfileTab(int viewId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viepg_didh);
        // Waits for the adapter, because before it is set the pager cannot move to the profile
        // page.
        waitUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(2);
        // Idling lets the profile page's views be created before viewId is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears dialogs from start-up, so a later getLatestDialog sees only dialogs raised by the
        // tap or by the next screen.
        ShadowDialog.reset();
        main.findViewById(viewId).performClick();
        // Returns null when the tap starts nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String tap(android.app.Activity a, int id) {
        // Without this reset, a click that shows no toast would return an earlier toast instead of
        // null.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changePasswordChecksInputThenNewPasswordLogsIn() {
        signIn("13800000003", false);
        Changepwd c = Robolectric.buildActivity(Changepwd.class, tapOnProfileTab(R.id.user_changepwd)).setup().get();
        // The first account added after Backend.reset gets id 1001, which is shown before the
        // name.
        assertEquals("账号：1001:小明", text(c, R.id.name_text));
        // The checks fire in this order: empty password, empty confirmation, then a mismatch.
        assertEquals("请输入密码", tap(c, R.id.updatebtn));
        set(c, R.id.password1, "newpw1");
        assertEquals("请输入有确认密码", tap(c, R.id.updatebtn));
        set(c, R.id.newpassword2, "newpw2");
        assertEquals("两次输入的密码不一致", tap(c, R.id.updatebtn));
        set(c, R.id.newpassword2, "newpw1");
        c.findViewById(R.id.updatebtn).performClick();
        // The reply reaches res_tv only after the network round trip, hence the poll.
        waitUntil(() -> text(c, R.id.res_tv).startsWith("修改成功"));
        assertEquals("https", Backend.scheme("/public/index.php/adm/login/changepwd"));
        assertEquals("newpw1", Backend.user("13800000003").password);
        // A login screen that is finishing counts as a successful sign-in, so the new password
        // works and the old one is refused.
        assertTrue(LoginTest.login("13800000003", "newpw1").isFinishing());
        assertFalse(LoginTest.login("13800000003", "pass123").isFinishing());
    }

    @Test
    public void changePasswordShowsBackendRefusalAndNetworkError() {
        signIn("13800000003", false);
        Changepwd c = Robolectric.buildActivity(Changepwd.class, tapOnProfileTab(R.id.user_changepwd)).setup().get();
        // Removing the account after the screen is open makes the server refuse the change for an
        // unknown user.
        Backend.reset();
        set(c, R.id.password1, "newpw1");
        set(c, R.id.newpassword2, "newpw1");
        c.findViewById(R.id.updatebtn).performClick();
        waitUntil(() -> text(c, R.id.res_tv).equals("失败：用户不存在或密码为空"));
        // With the changepwd reply overridden this way, the screen is expected to show a
        // connection error instead of a server message.
        Backend.answer("/public/index.php/adm/login/changepwd", 0, "");
        c.findViewById(R.id.updatebtn).performClick();
        waitUntil(() -> text(c, R.id.res_tv).startsWith("联接错误："));
    }

    @Test
    public void settingsShowIdentityVipAndPhone() {
        signIn("13800000004", true);
        SetActivity s = Robolectric.buildActivity(SetActivity.class, tapOnProfileTab(R.id.user_set)).setup().get();
        assertEquals("1001:小明", text(s, R.id.idname_text));
        assertEquals("当前权限：vip1", text(s, R.id.vip_text));
        assertEquals("13800000004", text(s, R.id.moble_text));
        // A phone login raises no binding prompt when settings opens.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("您现在不是用微信登录的，请先微信登录！", tap(s, R.id.moblenum));
        // The phone row turns away a user who did not log in with WeChat, shows a toast and opens
        // nothing.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /** A WeChat login without a phone: uid and name stored, no phone. */
    private static Backend.User weChatUser() {
        // The phone and password are empty, and the prefs below store no moble key.
        Backend.User u = Backend.addUser("", "", "微信用户");
        prefs().edit().putInt("fristin", 1).putInt("uid", u.id).putString("username", u.username)
                .putInt("status", 0).putBoolean("iswxlogin", true).commit();
        return u;
    }

    @Test
    public void weChatUserBindsPhoneAndSettingsShowIt() {
        Backend.User u = weChatUser();
        SetActivity s = Robolectric.buildActivity(SetActivity.class, tapOnProfileTab(R.id.user_set)).setup().get();
        // Opening settings as a WeChat user without a phone raises a prompt whose confirm button
        // starts Wxbdphone.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dlg_confirm).performClick();
        Intent bind = shadowOf(s).getNextStartedActivity();
        assertEquals(Wxbdphone.class.getName(), bind.getComponent().getClassName());
        Wxbdphone w = Robolectric.buildActivity(Wxbdphone.class, bind).setup().get();
        set(w, R.id.reg_phone, "13900000004");
        set(w, R.id.reg_username, "小明");
        set(w, R.id.reg_password, "pw4");
        set(w, R.id.reg_confirm, "pw4");
        set(w, R.id.reg_age, "7");
        w.findViewById(R.id.btn_reg).performClick();
        waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        assertEquals("https", Backend.scheme("/public/index.php/adm/login/wxbdphone"));
        // Binding attaches the phone and password to the existing WeChat account instead of
        // creating a second account.
        assertEquals(u.id, Backend.user("13900000004").id);
        assertEquals("pw4", u.password);
        assertEquals("13900000004", prefs().getString("moble", null));
        // This reset lets the null check below see only dialogs from the reopened settings screen,
        // which now has a phone.
        ShadowDialog.reset();
        SetActivity again = Robolectric.buildActivity(SetActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000004", text(again, R.id.moble_text));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bindPhoneFormRefusesBadInputAndTakenPhone() {
        Backend.User u = weChatUser();
        Backend.addUser("13900000005", "x", "别人");
        SetActivity s = Robolectric.buildActivity(SetActivity.class, tapOnProfileTab(R.id.user_set)).setup().get();
        s.findViewById(R.id.moblenum).performClick();
        Wxbdphone w = Robolectric.buildActivity(Wxbdphone.class, shadowOf(s).getNextStartedActivity()).setup().get();
        set(w, R.id.reg_username, "小明");
        set(w, R.id.reg_password, "pw4");
        set(w, R.id.reg_confirm, "pw5");
        set(w, R.id.reg_age, "7");
        // The form checks fire in this order: empty phone, password mismatch, phone format, then
        // age.
        assertEquals("请输入正确手机号", tap(w, R.id.btn_reg));
        set(w, R.id.reg_phone, "10900000004");
        assertEquals("确认密码与密码不一致", tap(w, R.id.btn_reg));
        set(w, R.id.reg_confirm, "pw4");
        // 10900000004 has 11 digits but starts with 10, and 1390000000 has only 10 digits, so both
        // fail the format check.
        assertEquals("请输入正确的手机号格式", tap(w, R.id.btn_reg));
        set(w, R.id.reg_phone, "1390000000");
        assertEquals("请输入正确的手机号格式", tap(w, R.id.btn_reg));
        set(w, R.id.reg_phone, "13900000005");
        set(w, R.id.reg_age, "107");
        // Age 107 is rejected, and 7 passes.
        assertEquals("请输入宝贝正确年龄", tap(w, R.id.btn_reg));
        set(w, R.id.reg_age, "7");
        w.findViewById(R.id.btn_reg).performClick();
        // 13900000005 already belongs to the other account, so the server refuses and the WeChat
        // user keeps an empty phone.
        waitUntil(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", u.moble);
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void weChatBindingReportsWeChatMissing() {
        // Set beforehand so the test can see the screen clear the flag when WeChat cannot be
        // reached.
        Login.ISWXLOGIN = true;
        signIn("13800000004", false);
        SetActivity s = Robolectric.buildActivity(SetActivity.class, tapOnProfileTab(R.id.user_set)).setup().get();
        s.findViewById(R.id.wxnickname).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.dlg_msg)).getText().toString().contains("13800000004"));
        ask.findViewById(R.id.dlg_confirm).performClick();
        assertFalse(Login.ISWXLOGIN);
        // With no WeChat app in the test environment, the SDK logs a failed sendReq and the screen
        // closes without starting anything.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq failed")));
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(s.isFinishing());
    }

    @Test
    public void cancelAccountDeletesUserClearsPrefsAndExits() {
        signIn("13800000006", false);
        Canceluser c = Robolectric.buildActivity(Canceluser.class, tapOnProfileTab(R.id.canceluserparent)).setup().get();
        assertEquals("小明", text(c, R.id.file_usernuame));
        assertEquals("当前权限：普通用户", text(c, R.id.logo_status));
        c.findViewById(R.id.yescancel_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling ends in System.exit, so the wait for empty prefs runs inside exits, which
        // returns true only if exit was called.
        assertTrue(exits(() -> {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> prefs().getAll().isEmpty());
        }));
        // The account is gone from the backend and every eyemod key has been removed.
        assertNull(Backend.user("13800000006"));
        assertEquals("https", Backend.scheme("/public/index.php/adm/login/canceluser"));
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void cancelIsRefusedWhenLoggedOutOrUnknownAndKeepsPrefs() {
        // Built with no sign-in and no launching Intent, so confirming only leads to the
        // not-logged-in toast.
        Canceluser out = Robolectric.buildActivity(Canceluser.class).setup().get();
        out.findViewById(R.id.yescancel_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());

        signIn("13800000006", false);
        Canceluser c = Robolectric.buildActivity(Canceluser.class, tapOnProfileTab(R.id.canceluserparent)).setup().get();
        // Resetting after the screen is open makes the uid unknown to the server, and the refusal
        // must leave the local uid 1001 in place.
        Backend.reset();
        c.findViewById(R.id.yescancel_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "失败：用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1001, prefs().getInt("uid", 0));
        // The exit button only finishes the screen.
        c.findViewById(R.id.exitcancel_btn).performClick();
        assertTrue(c.isFinishing());
    }
}
