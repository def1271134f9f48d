/*
 * Exercises the Register screen. fill() types into every field, and tapRegister() clears the toast
 * record, taps register and returns the newest toast, tying each validation message to one tap.
 * Tests cover a full signup with an SMS code that opens Login prefilled, the order of the field
 * checks and repeated wrong codes. They also cover the fourth code request and a phone already
 * taken, and skipping the code when the SMS request is refused or fails. Tests that build Register
 * directly first store ischeckcode as "1".
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

    private static void fill(Register r, String phone, String name, String pwd, String confirm, String age, String code) {
        ((EditText) r.findViewById(R.id.reg_phone)).setText(phone);
        ((EditText) r.findViewById(R.id.reg_username)).setText(name);
        ((EditText) r.findViewById(R.id.reg_password)).setText(pwd);
        ((EditText) r.findViewById(R.id.reg_confirm)).setText(confirm);
        ((EditText) r.findViewById(R.id.reg_age)).setText(age);
        ((EditText) r.findViewById(R.id.verify_cod)).setText(code);
    }

    private static String tapRegister(Register r) {
        // After the reset, the returned text is null if the tap shows no toast, so an earlier
        // message cannot pass.
        ShadowToast.reset();
        r.findViewById(R.id.btn_reg).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerWithSmsCodeReturnsToLoginFilledIn() {
        Register r = LoginTest.fromProfileTab(R.id.user_register, Register.class);
        assertEquals(View.VISIBLE, r.findViewById(R.id.verify_code_layout).getVisibility());

        fill(r, "13800000002", "小红", "abc123", "abc123", "6", "");
        Button getCode = r.findViewById(R.id.get_cod);
        // A code request disables the button and starts a countdown: 59s right after the send
        // toast, 58s one second later, and after 60 more seconds the button is enabled with its
        // original label.
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重新获取59s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取58s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        ((EditText) r.findViewById(R.id.verify_cod)).setText(Backend.smsCode("13800000002"));
        // The real code comes from Backend for this phone; registration goes out over https and
        // stores the password, the age and 男 for the sex that was never entered.
        r.findViewById(R.id.btn_reg).performClick();
        waitUntil(r::isFinishing);
        assertEquals("https", Backend.scheme("/public/index.php/adm/login/registapp"));
        Backend.User u = Backend.user("13800000002");
        assertEquals("abc123", u.password);
        assertEquals("6", u.age);
        assertEquals("男", u.sex);
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Login built from the next intent shows the phone and password just registered.
        Login l = Robolectric.buildActivity(Login.class, next).setup().get();
        assertEquals("13800000002", ((EditText) l.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("abc123", ((EditText) l.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void validationChainRefusesEachGap() {
        prefs().edit().putString("ischeckcode", "1").commit();
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        // Each fill fixes the previous gap and leaves the next one, so the messages prove the
        // check order. The order is: empty phone, phone not 11 digits, name, password, confirm,
        // mismatch, empty age, out-of-range age (100), code not 4 digits.
        fill(r, "", "小红", "abc123", "abc123", "6", "1234");
        assertEquals("请输入正确的手机号，手机号不能为空", tapRegister(r));
        fill(r, "1380000000", "小红", "abc123", "abc123", "6", "1234");
        assertEquals("手机号码为11位", tapRegister(r));
        fill(r, "13800000002", "", "abc123", "abc123", "6", "1234");
        assertEquals("请输入姓名或昵称", tapRegister(r));
        fill(r, "13800000002", "小红", "", "abc123", "6", "1234");
        assertEquals("请输入密码", tapRegister(r));
        fill(r, "13800000002", "小红", "abc123", "", "6", "1234");
        assertEquals("请输入确认密码", tapRegister(r));
        fill(r, "13800000002", "小红", "abc123", "abc124", "6", "1234");
        assertEquals("确认密码与密码不一致", tapRegister(r));
        fill(r, "13800000002", "小红", "abc123", "abc123", "", "1234");
        assertEquals("请输入宝贝年龄", tapRegister(r));
        fill(r, "13800000002", "小红", "abc123", "abc123", "100", "1234");
        assertEquals("请输入宝贝正确年龄", tapRegister(r));
        fill(r, "13800000002", "小红", "abc123", "abc123", "6", "123");
        assertEquals("验证码为4位数", tapRegister(r));
        // None of the refused taps created an account.
        assertNull(Backend.user("13800000002"));
    }

    @Test
    public void wrongCodeIsRefusedOnEveryTry() {
        prefs().edit().putString("ischeckcode", "1").commit();
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        fill(r, "13800000002", "小红", "abc123", "abc123", "6", "0000");
        // Four taps with code 0000 each get the wrong-code toast; the one-second idle then shows
        // no delayed finish.
        for (int i = 0; i < 4; i++) {
            assertEquals("验证码错误", tapRegister(r));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(r.isFinishing());
        assertNull(Backend.user("13800000002"));
    }

    @Test
    public void fourthCodeRequestSkipsTheCodeAndTakenPhoneIsRefused() {
        Backend.addUser("13800000002", "old", "旧");
        prefs().edit().putString("ischeckcode", "1").commit();
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        fill(r, "13800000002", "小红", "abc123", "abc123", "6", "");
        Button getCode = r.findViewById(R.id.get_cod);
        // Each round waits for the send toast, then idles 61 s so the 60-second countdown ends and
        // the button is enabled again.
        for (int i = 0; i < 3; i++) {
            getCode.performClick();
            waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(getCode.isEnabled());
        }
        getCode.performClick();
        // The fourth request hides the code row and shows the skip toast at once, with no send
        // wait.
        assertEquals(View.GONE, r.findViewById(R.id.verify_code_layout).getVisibility());
        assertEquals("已为您跳过验证码验证", ShadowToast.getTextOfLatestToast());
        // With the code skipped, the register request is refused for the taken phone and the
        // existing password is kept.
        r.findViewById(R.id.btn_reg).performClick();
        waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isFinishing());
        assertEquals("old", Backend.user("13800000002").password);
    }

    @Test
    public void refusedOrFailedSmsSkipsTheCode() {
        prefs().edit().putString("ischeckcode", "1").commit();
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        fill(r, "1380000000a", "小红", "abc123", "abc123", "6", "");
        Button getCode = r.findViewById(R.id.get_cod);
        getCode.performClick();
        // A phone with a letter in it gets a refusal after a wait; the code row hides and the
        // button is left enabled with no countdown.
        waitUntil(() -> "手机号或验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, r.findViewById(R.id.verify_code_layout).getVisibility());
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        Register r2 = Robolectric.buildActivity(Register.class).setup().get();
        // Overriding the sendsms reply makes the send fail; both the failure toast and the skip
        // toast appear and the code row hides.
        Backend.answer("/public/index.php/adm/login/sendsms", 0, "");
        ((EditText) r2.findViewById(R.id.reg_phone)).setText("13800000002");
        r2.findViewById(R.id.get_cod).performClick();
        waitUntil(() -> "已为您跳过验证码验证".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("短信发送失败："));
        assertEquals(View.GONE, r2.findViewById(R.id.verify_code_layout).getVisibility());
    }
}
