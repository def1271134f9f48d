/*
 * Covers the Gomaiye purchase page and the Duihuanma redeem-code page. Plan radio buttons change
 * both the pay-button text and the private goodsid field. A failed payment ends in a failure
 * dialog with no VIP granted, and WeChat pay reports the app missing. A logged-out buyer is sent
 * to Login, and missing prices block payment. Refused redeem codes leave stored state untouched.
 * buyPage() opens the page with the profile-tab intent and holds every test until the fetched
 * price text is shown.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.other.Duihuanma;
import com.example.xyyeye.other.Tipsdialog;
import com.example.xyyeye.pay.Gomaiye;
import com.example.xyyeye.util.Common;
import com.example.xyyeye.util.Webviewn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Gomaiye buyPage() {
        Gomaiye g = Robolectric.buildActivity(Gomaiye.class, AccountTest.tapOnProfileTab(R.id.buy)).setup().get();
        // The price10 label reading "50 元" marks that the fetched prices were applied; tapping pay
        // before that would hit the no-prices branch seen in withoutPricesPayingWaits.
        waitUntil(() -> text(g, R.id.price10).equals("50 元"));
        return g;
    }

    /**
     * goodsid has no accessor, so reflection reads it; getDeclaredField throws
     * NoSuchFieldException if the field is renamed, which fails the test.
     */
    private static int goodsid(Gomaiye g) throws Exception {
        java.lang.reflect.Field f = Gomaiye.class.getDeclaredField("goodsid");
        f.setAccessible(true);
        return f.getInt(g);
    }

    @Test
    public void pricesAndPlansThenAlipayUnpaidShowsFailureDialog() throws Exception {
        signIn("13800000007", false);
        Gomaiye g = buyPage();
        assertEquals("30 元", text(g, R.id.price1));
        assertEquals("398-0", text(g, R.id.price50));
        assertEquals("立即支付 ￥ 50 元", text(g, R.id.paybtn));
        // Default plan is 50 元 with goodsid 15; pay_radioBtn1 switches both to 30 元 and id 1, and
        // pay_radioBtn40 to 268 元 and id 18, so button text and id are checked to move together.
        assertEquals(15, goodsid(g));
        g.findViewById(R.id.pay_radioBtn1).performClick();
        assertEquals("立即支付 ￥ 30 元", text(g, R.id.paybtn));
        assertEquals(1, goodsid(g));
        // Picking that plan also raises a Tipsdialog, checked before the next selection can
        // replace the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Tipsdialog);
        g.findViewById(R.id.pay_radioBtn40).performClick();
        assertEquals("立即支付 ￥ 268 元", text(g, R.id.paybtn));
        assertEquals(18, goodsid(g));

        g.findViewById(R.id.paybtn).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.buttonConfirmPayment).performClick();
        // The failure toast comes from the asynchronous payment result, so the dialog check waits
        // for it; afterwards stu and Myaplctn.vip are both still 0, so failure grants nothing.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed instanceof Tipsdialog);
        assertEquals("支付失败，如有问题请联系客服", ((TextView) failed.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(0, Backend.user("13800000007").stu);
        assertEquals(0, Myaplctn.vip);
    }

    @Test
    public void weChatPayReportsWeChatMissing() {
        signIn("13800000007", false);
        Gomaiye g = buyPage();
        g.findViewById(R.id.wx_pay).performClick();
        // Tapping the wx_pay row checks radiobtn2, which selects the WeChat branch for the pay
        // button.
        assertTrue(((android.widget.RadioButton) g.findViewById(R.id.radiobtn2)).isChecked());
        g.findViewById(R.id.paybtn).performClick();
        assertEquals("微信支付", ShadowToast.getTextOfLatestToast());
        // The first toast appears on the click itself; the missing-app toast arrives later, hence
        // the wait.
        waitUntil(() -> "请查看您是否安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedOutBuyerIsSentToLoginAndAgreementOpens() {
        // Setting fristin to 1 without signIn gives a user past consent but not logged in.
        prefs().edit().putInt("fristin", 1).commit();
        Gomaiye g = buyPage();
        g.findViewById(R.id.paybtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Dialogaddweixin);
        // The prompt text is held in the static Common.dialogcontent and asserted there directly.
        assertEquals("您还未登录，请登录后再购买", Common.dialogcontent);
        assertEquals(Login.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        g.findViewById(R.id.pay_xieyi).performClick();
        // getNextStartedActivity removes the intent it returns, so the Login intent was consumed
        // above and this one is the agreement page.
        Intent agreement = shadowOf(g).getNextStartedActivity();
        assertEquals(Webviewn.class.getName(), agreement.getComponent().getClassName());
        Webviewn w = Robolectric.buildActivity(Webviewn.class, agreement).setup().get();
        assertEquals("https://www.shop.example/web/eyevipgoumaixieyi.html",
                shadowOf((android.webkit.WebView) w.findViewById(R.id.webn)).getLastLoadedUrl());
    }

    @Test
    public void withoutPricesPayingWaits() {
        signIn("13800000007", false);
        // Overriding the price endpoint's reply makes the fetch fail, which shows up as a toast
        // with the failure prefix.
        Backend.answer("/public/index.php/adm/manager/getprice3", 0, "");
        Gomaiye g = Robolectric.buildActivity(Gomaiye.class, AccountTest.tapOnProfileTab(R.id.buy)).setup().get();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取价格失败："));
        g.findViewById(R.id.paybtn).performClick();
        assertEquals("暂未获取到价格，请稍等或联系客服", ShadowToast.getTextOfLatestToast());
        // Paying without prices only toasts; the page stays open.
        assertFalse(g.isFinishing());
    }

    @Test
    public void redeemCodeNeedsLoginAndRefusesKeysThatFailTheCheck() {
        Duihuanma out = Robolectric.buildActivity(Duihuanma.class).setup().get();
        out.findViewById(R.id.duihuan_btn).performClick();
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());

        signIn("13800000008", false);
        Duihuanma d = Robolectric.buildActivity(Duihuanma.class, AccountTest.tapOnProfileTab(R.id.duohuanma)).setup().get();
        EditText key = d.findViewById(R.id.duihuanma_key);
        // Both a short non-numeric key and an eight-digit key fail; ShadowToast.reset makes each
        // pass assert its own toast, not a leftover one.
        for (String refused : new String[]{"abc", "12345678"}) {
            ShadowToast.reset();
            key.setText(refused);
            d.findViewById(R.id.duihuan_btn).performClick();
            assertEquals("兑换码失败", ShadowToast.getTextOfLatestToast());
        }
        // Neither refusal writes a redemption count, status or VIP flag.
        assertEquals(0, prefs().getInt("duihuan_num", 0));
        assertEquals(0, prefs().getInt("status", -1));
        assertEquals(0, Myaplctn.vip);
    }
}
