/*
 * Tests the phone login screen, reached from MainActivity's profile tab or built directly. It
 * checks what a successful login stores in prefs and in Myaplctn, how input and agreement checks
 * refuse a login, and how server errors are shown. It also covers the per-device VIP limit, driven
 * by changing Build.MODEL between logins, and the WeChat login path. Each login waits until the
 * screen finishes, shows a toast or shows a dialog, because the request completes off the main
 * thread.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /** MainActivity's profile tab, the given entry tapped: the screen it starts. */
    static <T extends Activity> T fromProfileTab(int entry, Class<T> screen) {
        // fristin is set before MainActivity is built. The pager's third page (index 2) is
        // selected, and the looper is idled so its views exist before the entry is clicked.
        prefs().edit().putInt("fristin", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viepg_didh);
        waitUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static Login loginFromProfileTab() {
        return fromProfileTab(R.id.user_login, Login.class);
    }

    static Login login(String phone, String password) {
        // Both shadows are cleared so the wait below reacts only to this attempt's toast or
        // dialog.
        ShadowToast.reset();
        ShadowDialog.reset();
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        ((CheckBox) l.findViewById(R.id.login_checkBox)).setChecked(true);
        ((EditText) l.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) l.findViewById(R.id.login_password)).setText(password);
        l.findViewById(R.id.login_btn).performClick();
        // && binds tighter than ||, so the dialog clause needs a dialog that both exists and is
        // showing.
        waitUntil(() -> l.isFinishing() || ShadowToast.getTextOfLatestToast() != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return l;
    }

    @Test
    public void loginFromProfileTabStoresProfileAndOpensMain() {
        Backend.addUser("13800000001", "pass123", "小明");
        Login l = loginFromProfileTab();
        ((EditText) l.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) l.findViewById(R.id.login_password)).setText("pass123");
        ((CheckBox) l.findViewById(R.id.login_checkBox)).setChecked(true);
        l.findViewById(R.id.login_btn).performClick();
        waitUntil(l::isFinishing);
        // The login request must have gone out over https.
        assertEquals("https", Backend.scheme("/public/index.php/adm/login/phoneloginnew"));
        assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        // The profile is persisted in prefs and mirrored into the static Myaplctn.uid, both 1001.
        assertEquals(1001, prefs().getInt("uid", 0));
        assertEquals("小明", prefs().getString("username", null));
        assertEquals("13800000001", prefs().getString("moble", null));
        assertEquals(0, prefs().getInt("status", -1));
        assertFalse(prefs().getBoolean("iswxlogin", true));
        assertEquals("http://203.0.113.10/games/", prefs().getString("baseurl", null));
        assertEquals(1001, Myaplctn.uid);
    }

    @Test
    public void uncheckedAgreementAndEmptyFieldsAreRefused() {
        Backend.addUser("13800000001", "pass123", "小明");
        Login l = loginFromProfileTab();
        CheckBox agree = l.findViewById(R.id.login_checkBox);
        ((EditText) l.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) l.findViewById(R.id.login_password)).setText("pass123");
        // With the agreement unchecked, a toast is shown and a dialog asks again. Its positive
        // button ticks the box.
        l.findViewById(R.id.login_btn).performClick();
        assertEquals("请勾选同意隐私政策及用户协议", ShadowToast.getTextOfLatestToast());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agree.isChecked());
        ((EditText) l.findViewById(R.id.login_phone)).setText(" ");
        l.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) l.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) l.findViewById(R.id.login_password)).setText("");
        l.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(l.isFinishing());
        // No device was recorded on the backend, so none of the refused attempts reached the
        // server.
        assertTrue(Backend.user("13800000001").devices.isEmpty());
    }

    @Test
    public void wrongPasswordUnknownPhoneAndNetworkErrorShowTheMessage() {
        Backend.addUser("13800000001", "pass123", "小明");
        Login l = login("13800000001", "nope");
        assertEquals("失败：密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(l.isFinishing());
        assertEquals(0, prefs().getInt("uid", 0));
        login("13900000009", "pass123");
        assertEquals("失败：账号不存在", ShadowToast.getTextOfLatestToast());
        // An answer with status 0 and an empty body makes the request fail. The toast then starts
        // with 联接错误：.
        Backend.answer("/public/index.php/adm/login/phoneloginnew", 0, "");
        login("13800000001", "pass123");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("联接错误："));
    }

    @Test
    public void vipOnThirdDeviceIsWarnedAndOnFourthLosesVip() {
        // The VIP status is 1 and expires in a day. Each ShadowBuild.setModel call makes the next
        // login come from a different device.
        Backend.addUser("13800000001", "pass123", "小明");
        Backend.grantVip("13800000001", 1, String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        ShadowBuild.setModel("phone-A");
        assertTrue(login("13800000001", "pass123").isFinishing());
        ShadowBuild.setModel("phone-B");
        assertTrue(login("13800000001", "pass123").isFinishing());
        ShadowBuild.setModel("phone-C");
        // The third device gets a warning dialog. Login stays open with status 1 until the confirm
        // button finishes it and starts MainActivity.
        Login third = login("13800000001", "pass123");
        Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals("您已登录三台设备，7天内不可再登录第4台设备了，请注意",
                ((TextView) warn.findViewById(R.id.dlg_msg)).getText().toString());
        assertFalse(third.isFinishing());
        assertEquals(1, prefs().getInt("status", -1));
        warn.findViewById(R.id.dlg_confirm).performClick();
        assertTrue(third.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        // The fourth device gets a dialog saying VIP cannot be granted. vip drops to 0 in Myaplctn
        // and status to 0 in prefs.
        ShadowBuild.setModel("phone-D");
        login("13800000001", "pass123");
        assertEquals("您已登录三台设备，无法获取此账号vip权限，如有疑问，请联系客服！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msg)).getText().toString());
        assertEquals(0, Myaplctn.vip);
        assertEquals(0, prefs().getInt("status", -1));
    }

    @Test
    public void weChatLoginNeedsAgreementThenReportsWeChatMissing() {
        // WeChat login first needs the agreement. Once ticked, it reports that no WeChat client is
        // installed and starts no activity.
        Login l = loginFromProfileTab();
        l.findViewById(R.id.wxlogin_btn).performClick();
        assertEquals("请勾选同意隐私政策及用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) l.findViewById(R.id.login_checkBox)).setChecked(true);
        l.findViewById(R.id.wxlogin_btn).performClick();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(l).getNextStartedActivity());
    }
}
