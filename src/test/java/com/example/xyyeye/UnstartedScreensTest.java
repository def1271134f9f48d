/*
 * Opens single screens and dialogs directly, outside MainActivity's flow, and checks each one's
 * own behaviour. The screens are the Lasttime countdown, Updataap's version comparison against
 * Backend, Visionfiles saving to the eyefile prefs, and the Usersecret consent screen with its
 * links. The TrainSet and Eevrydaytipdlg dialogs and Tishengimg's image pager are covered too.
 * Activities come from open(), while dialogs are built on a plain host Activity with
 * R.style.dialog. Timing tests mix real Thread.sleep with idling the main looper, and they read
 * the UI after idle() has run queued work.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.xyyeye.myfrg5nr.Lasttime;
import com.example.xyyeye.myfrg5nr.Tishengimg;
import com.example.xyyeye.myfrg5nr.TrainSet;
import com.example.xyyeye.myfrg5nr.Updataap;
import com.example.xyyeye.myfrg5nr.Visionfiles;
import com.example.xyyeye.other.Eevrydaytipdlg;
import com.example.xyyeye.other.Usersecret;
import com.example.xyyeye.other.Yonghuzc;
import com.example.xyyeye.util.Webviewcommn;
import com.example.xyyeye.util.Webviewn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest extends AppTest {
    /**
     * Backend path of the version check that Updataap reads; tests script it with Backend.answer.
     */
    private static final String VERSION = "/public/index.php/adm/manager/version";

    private static <T extends Activity> T open(Class<T> screen) {
        // Gives the screen an explicit Intent naming its own class; setup() takes it through
        // resume.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void countdownCountsToZeroAndStops() throws Exception {
        Lasttime a = open(Lasttime.class);
        ((EditText) a.findViewById(R.id.input)).setText("3");
        // get copies the input into the time view, and start then counts that value down.
        a.findViewById(R.id.get).performClick();
        assertEquals("3", text(a, R.id.time));
        a.findViewById(R.id.starttime).performClick();
        waitUntil(() -> text(a, R.id.time).equals("2"));
        // After stop, 1.5 s of real time plus an idle leaves the value at 2; a second start
        // resumes from there down to 0.
        a.findViewById(R.id.stoptime).performClick();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(a, R.id.time));
        a.findViewById(R.id.starttime).performClick();
        waitUntil(() -> text(a, R.id.time).equals("0"));
    }

    @Test
    public void countdownStartedTwiceRunsOnceAndStopHoldsAQueuedTick() throws Exception {
        Lasttime a = open(Lasttime.class);
        ((EditText) a.findViewById(R.id.input)).setText("5");
        a.findViewById(R.id.get).performClick();
        a.findViewById(R.id.starttime).performClick();
        // A second start while running does not double the pace: after 1.5 s the value has dropped
        // once, to 4.
        a.findViewById(R.id.starttime).performClick();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", text(a, R.id.time));
        // After stop and an idle the value reads 3, and it is still 3 after another 1.5 s and
        // idle, so counting halts once stop is handled.
        Thread.sleep(1600);
        a.findViewById(R.id.stoptime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(a, R.id.time));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(a, R.id.time));
    }

    @Test
    public void versionCheckAgainstBackendOffersUpdate() {
        Updataap a = open(Updataap.class);
        // nowapp shows the installed version 1.0 after two leading spaces.
        assertEquals("  当前版本：1.0", text(a, R.id.nowapp));
        a.findViewById(R.id.upapp_btn).performClick();
        // Before a fetched version arrives, the button toasts 稍等网络更新.
        assertEquals("稍等网络更新", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> text(a, R.id.newapp).equals("最新版本：2.0"));
        assertEquals("更新内容：修复已知问题，优化训练体验。", text(a, R.id.context_tv));
        // With 2.0 fetched, the button offers the update and opens Webviewcommn on the answer's
        // download URL.
        a.findViewById(R.id.upapp_btn).performClick();
        assertEquals("是最新版本，马上更新", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Webviewcommn.class.getName(), next.getComponent().getClassName());
        assertEquals("http://203.0.113.10/web/download.html", next.getStringExtra("url"));
    }

    @Test
    public void versionCheckComparesEachPartSameVersionAndNetworkError() {
        // 1.0.1 against the installed 1.0 counts as newer, so the update is offered and the
        // answer's htm becomes the url extra.
        Backend.answer(VERSION, 200, "{\"htm\":\"http://203.0.113.10/d\",\"version\":\"1.0.1\",\"context\":\"x\"}");
        Updataap patch = open(Updataap.class);
        waitUntil(() -> text(patch, R.id.newapp).equals("最新版本：1.0.1"));
        patch.findViewById(R.id.upapp_btn).performClick();
        assertEquals("是最新版本，马上更新", ShadowToast.getTextOfLatestToast());
        assertEquals("http://203.0.113.10/d", shadowOf(patch).getNextStartedActivity().getStringExtra("url"));

        // An equal version, 1.0, gives the no-update toast and starts nothing.
        Backend.answer(VERSION, 200, "{\"htm\":\"http://203.0.113.10/d\",\"version\":\"1.0\",\"context\":\"x\"}");
        Updataap same = open(Updataap.class);
        waitUntil(() -> text(same, R.id.newapp).equals("最新版本：1.0"));
        same.findViewById(R.id.upapp_btn).performClick();
        assertEquals("已经是最新版本，无需更新", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(same).getNextStartedActivity());

        // Status 0 leads to the 联接错误 toast. String.valueOf turns a null toast text into "null", so
        // startsWith cannot throw while waiting.
        Backend.answer(VERSION, 0, "");
        open(Updataap.class);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("联接错误："));
    }

    @Test
    public void visionFileIsSavedAndReloaded() {
        // The name comes from Myaplctn.username and the age from the age pref, and a file never
        // saved reads 未保存过.
        Myaplctn.username = "小明";
        prefs().edit().putString("age", "6").commit();
        Visionfiles a = open(Visionfiles.class);
        assertEquals("小明", text(a, R.id.file_usernuame));
        assertEquals("年龄：6", text(a, R.id.file_age));
        assertEquals("未保存过", text(a, R.id.file_uptime));
        ((EditText) a.findViewById(R.id.degree)).setText("300");
        ((EditText) a.findViewById(R.id.visuslnum)).setText("0.6");
        ((EditText) a.findViewById(R.id.visuslnum2)).setText("0.8");
        ((RadioButton) a.findViewById(R.id.insquint)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.outsquint2)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.havepang2)).setChecked(true);
        // Saving writes to eyefile: degree as text, with blank degree2 left unwritten (null).
        // Radio groups become ints: insquint 1, the untouched left pang 0, outsquint2 2 and
        // havepang2 1.
        a.findViewById(R.id.file_savebtn).performClick();
        SharedPreferences f = a.getSharedPreferences("eyefile", Context.MODE_PRIVATE);
        assertEquals("300", f.getString("degree", null));
        assertNull(f.getString("degree2", null));
        assertEquals(1, f.getInt("squint", -1));
        assertEquals(0, f.getInt("pang", -1));
        assertEquals(2, f.getInt("squint2", -1));
        assertEquals(1, f.getInt("pang2", -1));
        // uptime is stored at save time and shown after the 最近更新时间： prefix.
        assertEquals("最近更新时间：" + f.getString("uptime", null), text(a, R.id.file_uptime));

        // A new instance restores every field from eyefile, and pang 0 reloads as nopang checked.
        Visionfiles again = open(Visionfiles.class);
        assertEquals("300", text(again, R.id.degree));
        assertEquals("", text(again, R.id.degree2));
        assertEquals("0.6", text(again, R.id.visuslnum));
        assertEquals("0.8", text(again, R.id.visuslnum2));
        assertTrue(((RadioButton) again.findViewById(R.id.insquint)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.nopang)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.outsquint2)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.havepang2)).isChecked());
        assertEquals(text(a, R.id.file_uptime), text(again, R.id.file_uptime));
    }

    @Test
    public void consentScreenLinksAndAnswers() {
        Usersecret a = open(Usersecret.class);
        // Building Yonghuzc from the captured Intent checks that it sets up from it; Webviewn
        // loads yin.html from its Intent.
        a.findViewById(R.id.fisttextView1yon).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(Yonghuzc.class.getName(), terms.getComponent().getClassName());
        Robolectric.buildActivity(Yonghuzc.class, terms).setup();
        a.findViewById(R.id.fisttextView2yin).performClick();
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Webviewn.class.getName(), privacy.getComponent().getClassName());
        Webviewn web = Robolectric.buildActivity(Webviewn.class, privacy).setup().get();
        assertEquals("http://203.0.113.10/web/yin.html", shadowOf((WebView) web.findViewById(R.id.webn)).getLastLoadedUrl());
        // Refusing stores fristin 0, toasts and keeps the screen open; accepting stores 1 and
        // finishes it.
        a.findViewById(R.id.fisrbuttno).performClick();
        assertEquals(0, prefs().getInt("fristin", -1));
        assertEquals("拒绝无法开启软件", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.fisrbuttyes).performClick();
        assertEquals(1, prefs().getInt("fristin", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void trainSetSavesColourAndSpeedOnlyOnConfirm() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // TrainSet is a dialog on a plain host Activity, reading and writing the trainset prefs.
        TrainSet d = new TrainSet(host, R.style.dialog);
        d.show();
        // With nothing stored, bgc3 and speed1 start checked.
        assertTrue(((RadioButton) d.findViewById(R.id.rdbtn_bgc3)).isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.rdbtn_speed1)).isChecked());
        d.findViewById(R.id.rdbtn_bgc1).performClick();
        d.findViewById(R.id.rdbtn_speed2).performClick();
        // Confirm stores the choice as bgc_i 7 and bgs_i 398 and dismisses the dialog.
        d.findViewById(R.id.confirm_btn).performClick();
        assertFalse(d.isShowing());
        SharedPreferences p = host.getSharedPreferences("trainset", Context.MODE_PRIVATE);
        assertEquals(7, p.getInt("bgc_i", 0));
        assertEquals(398, p.getInt("bgs_i", 0));

        TrainSet again = new TrainSet(host, R.style.dialog);
        again.show();
        assertTrue(((RadioButton) again.findViewById(R.id.rdbtn_bgc1)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdbtn_speed2)).isChecked());
        again.findViewById(R.id.rdbtn_bgc0).performClick();
        // Cancel dismisses without storing: bgc_i stays 7 even though bgc0 was picked.
        again.findViewById(R.id.cancel_btn).performClick();
        assertFalse(again.isShowing());
        assertEquals(7, p.getInt("bgc_i", 0));
    }

    @Test
    public void dailyTipsGreetAndRoll() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> tips = Arrays.asList(host.getResources().getStringArray(R.array.tipswenzi));
        // Before username is set here, the title is the generic 每日小贴士; once Myaplctn.username is
        // set, it greets by name.
        Eevrydaytipdlg anon = new Eevrydaytipdlg(host, R.style.dialog);
        anon.show();
        assertEquals("每日小贴士", ((TextView) anon.findViewById(R.id.tip_title)).getText().toString());
        Myaplctn.username = "小明";
        Eevrydaytipdlg d = new Eevrydaytipdlg(host, R.style.dialog);
        d.show();
        TextView content = d.findViewById(R.id.tip_content);
        assertEquals("欢迎回来: 小明 小朋友", ((TextView) d.findViewById(R.id.tip_title)).getText().toString());
        // The test requires only that the content, before and after next_btn, is an entry of the
        // tipswenzi array.
        assertTrue(tips.contains(content.getText().toString()));
        d.findViewById(R.id.next_btn).performClick();
        assertTrue(tips.contains(content.getText().toString()));
        d.findViewById(R.id.iknow_btn).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void imagePagerWrapsAtBothEnds() {
        Tishengimg a = open(Tishengimg.class);
        ViewPager pager = a.findViewById(R.id.banner_tv_vpg);
        // With a single page, both downimg and upimg leave the pager at item 0.
        assertEquals(1, pager.getAdapter().getCount());
        a.findViewById(R.id.downimg).performClick();
        assertEquals(0, pager.getCurrentItem());
        a.findViewById(R.id.upimg).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
