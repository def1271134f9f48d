/*
 * Exercises Myfrg2, the second page of MainActivity's pager, reached through tab2() after the
 * status check. The tests cover the training settings panel and how it persists jd_progress,
 * sp_progress, ish and targettime, as well as the used-time display, section folding and help
 * dialogs. They also cover the access rules that decide whether a training button starts
 * LocationWebview, asks the user to log in or buy, or reports an expired VIP. Status-check fields
 * trainfun and isshowgmm shape the panel, so those tests script the Backend answer before
 * launching. Started screens are read through getNextStartedActivity, and dialog text through
 * dialogText.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.xyyeye.myfrg1nr.Colminggan;
import com.example.xyyeye.myfrg1nr.Colormang;
import com.example.xyyeye.myfrg1nr.Sanguangjce;
import com.example.xyyeye.myfrg1nr.Shilibiao;
import com.example.xyyeye.myfrg1nr.Shilijiance;
import com.example.xyyeye.pay.Gomaiye;
import com.example.xyyeye.util.LocationWebview;

@RunWith(RobolectricTestRunner.class)
public class TrainingTabTest extends AppTest {

    /** MainActivity after the status check, showing tab 2 (Myfrg2). */
    static MainActivity tab2() {
        // setup() runs the lifecycle through resume, so the status check is under way before the
        // adapter wait.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viepg_didh);
        waitUntil(() -> pager.getAdapter() != null);
        a.findViewById(R.id.dibudh02).performClick();
        // Idling the main looper runs work queued by the tab click before the page index is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        return a;
    }

    /** A text view of the latest dialog. */
    static String dialogText(int id) {
        // Reads from the dialog shown most recently, so call it straight after the click that
        // opens the expected dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void trainingSettingsAreSavedUsedTimeShownAndCleared() {
        signIn("13800000001", false);
        // jxUsedTime of 239,000 ms (3 min 59 s) must read "3 分钟", so partial minutes are dropped
        // rather than rounded up; start_time set to now keeps it current.
        prefs().edit().putLong("start_time", System.currentTimeMillis()).putLong("jxUsedTime", 3 * 60000 + 59000).commit();
        MainActivity a = tab2();
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_trainset_parent).getVisibility());
        assertEquals("3 分钟", text(a, R.id.usedTime_text));

        SeekBar jd = a.findViewById(R.id.jd_seekBar);
        jd.setProgress(4);
        // After setProgress, the test calls onStopTrackingTouch by hand; the saved jd_progress and
        // sp_progress are checked after these calls.
        shadowOf(jd).getOnSeekBarChangeListener().onStopTrackingTouch(jd);
        SeekBar sp = a.findViewById(R.id.sp_seekBar);
        sp.setProgress(420);
        shadowOf(sp).getOnSeekBarChangeListener().onStopTrackingTouch(sp);
        // Choosing rdbtn_bgc0 stores ish 1.
        a.findViewById(R.id.rdbtn_bgc0).performClick();
        EditText target = a.findViewById(R.id.targetTime_edtext);
        // The target time is saved when the field loses focus: 45 is stored and a toast confirms
        // it.
        target.requestFocus();
        target.setText("45");
        target.clearFocus();
        assertEquals("背景等级:4", text(a, R.id.jd_text));
        assertEquals("背景速度:420", text(a, R.id.sp_text));
        assertEquals("时间更改为：45分钟", ShadowToast.getTextOfLatestToast());
        assertEquals(4, prefs().getInt("jd_progress", 0));
        assertEquals(420, prefs().getInt("sp_progress", 0));
        assertEquals(1, prefs().getInt("ish", 0));
        assertEquals(45, prefs().getInt("targettime", 0));

        // Clearing sets the text to a bare "0", zeroes jxUsedTime and hides the clear button.
        a.findViewById(R.id.cleantm_btn).performClick();
        assertEquals("0", text(a, R.id.usedTime_text));
        assertEquals(0, prefs().getLong("jxUsedTime", -1));
        assertEquals(View.GONE, a.findViewById(R.id.cleantm_btn).getVisibility());

        // With no trainfun from the check, reset applies jd 2, sp 260, ish 0 and target 30, and a
        // dialog says defaults were used.
        a.findViewById(R.id.reSetTrain_btn).performClick();
        assertEquals("后台没有设置数据，将使用默认数据。", dialogText(R.id.dlg_msg));
        assertEquals(2, prefs().getInt("jd_progress", 0));
        assertEquals(260, prefs().getInt("sp_progress", 0));
        assertEquals(0, prefs().getInt("ish", -1));
        assertEquals(30, prefs().getInt("targettime", 0));
        assertEquals("30 分钟", text(a, R.id.targetTime_text));
    }

    @Test
    public void freshSettingsShowDefaultsOldUsedTimeIsDroppedBadTargetNotSaved() {
        signIn("13800000001", false);
        // A start_time three hours back (10,800,000 ms) makes the stored 20 minutes show as "0
        // 分钟", with the clear button hidden.
        prefs().edit().putLong("start_time", System.currentTimeMillis() - 3 * 3600 * 1000L).putLong("jxUsedTime", 20 * 60000).commit();
        MainActivity a = tab2();
        // Fresh values shown are jd 6, sp 260 and bgc1 checked, which differ from reset's jd 2.
        assertEquals("背景速度:260", text(a, R.id.sp_text));
        assertEquals(260, ((SeekBar) a.findViewById(R.id.sp_seekBar)).getProgress());
        assertEquals(6, ((SeekBar) a.findViewById(R.id.jd_seekBar)).getProgress());
        assertTrue(((RadioButton) a.findViewById(R.id.rdbtn_bgc1)).isChecked());
        assertEquals("0 分钟", text(a, R.id.usedTime_text));
        assertEquals(View.GONE, a.findViewById(R.id.cleantm_btn).getVisibility());
        EditText target = a.findViewById(R.id.targetTime_edtext);
        int toasts = ShadowToast.shownToastCount();
        target.requestFocus();
        // An empty target is neither saved (targettime stays absent, read as -1) nor toasted.
        target.setText("");
        target.clearFocus();
        assertEquals(-1, prefs().getInt("targettime", -1));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void resetTakesTheTeachersTrainfunFromTheStatusCheck() {
        prefs().edit().putInt("fristin", 1).commit();
        // trainfun "jd#7,sp#333,ish#1,jctm#50" becomes jd 7, sp 333, ish 1 and a targettime of 50
        // from jctm; ish 1 shows as rdbtn_bgc0 checked.
        Backend.answer("/public/index.php/adm/login/shenhenew", 200, "{\"dangercod\":1,\"litishow\":5,\"wxh\":\"support_sample\","
                + "\"paycod\":8,\"isshowmianze\":1,\"isshowgmm\":1,\"trainfun\":\"jd#7,sp#333,ish#1,jctm#50\",\"gmctr\":\"\"}");
        MainActivity a = tab2();
        a.findViewById(R.id.reSetTrain_btn).performClick();
        assertEquals("已重置成老师给你设置的数据。", dialogText(R.id.dlg_msg));
        assertEquals(7, prefs().getInt("jd_progress", 0));
        assertEquals(333, prefs().getInt("sp_progress", 0));
        assertEquals(1, prefs().getInt("ish", 0));
        assertEquals(50, prefs().getInt("targettime", 0));
        assertEquals("背景等级:7", text(a, R.id.jd_text));
        assertEquals("50 分钟", text(a, R.id.targetTime_text));
        assertTrue(((RadioButton) a.findViewById(R.id.rdbtn_bgc0)).isChecked());
    }

    @Test
    public void sectionsFoldAndUnfoldAndHelpOpensTipDialogs() {
        signIn("13800000001", true);
        MainActivity a = tab2();
        // Sections start unfolded. hide_tv hides the whole panel, and showTrainset_text brings it
        // back and hides itself.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutzd1).getVisibility());
        a.findViewById(R.id.hide_tv).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.top_trainset_parent).getVisibility());
        a.findViewById(R.id.showTrainset_text).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_trainset_parent).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.showTrainset_text).getVisibility());
        // Each btnzd button toggles its own layoutzd section: the first click hides it and the
        // second shows it again.
        for (int[] s : new int[][]{{R.id.btnzd1, R.id.layoutzd1}, {R.id.btnzd2, R.id.layoutzd2}, {R.id.btnzd3, R.id.layoutzd3}}) {
            a.findViewById(s[0]).performClick();
            assertEquals(View.GONE, a.findViewById(s[1]).getVisibility());
            a.findViewById(s[0]).performClick();
            assertEquals(View.VISIBLE, a.findViewById(s[1]).getVisibility());
        }
        a.findViewById(R.id.help1).performClick();
        assertEquals("增视游戏", dialogText(R.id.dlg_title));
        // Confirm closes the help1 dialog before help2 opens another.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.help2).performClick();
        assertEquals("有问题可联系客服。", dialogText(R.id.dlg_msg));
    }

    @Test
    public void trainingButtonsOpenTheLocalSceneWithItsItm() {
        signIn("13800000001", true);
        MainActivity a = tab2();
        // A VIP tap on basetrain_img2 passes the scene name as url and the query tail as itm.
        a.findViewById(R.id.basetrain_img2).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationWebview.class.getName(), i.getComponent().getClassName());
        assertEquals("eyeboshi", i.getStringExtra("url"));
        assertEquals("&haskey=y&sce=heibaihx", i.getStringExtra("itm"));
        LocationWebview w = Robolectric.buildActivity(LocationWebview.class, i).setup().get();
        WebView web = (WebView) ((LinearLayout) w.findViewById(R.id.main)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The pattern fixes dio to uid times 111 and fixes ish, degin, jd and spd, with itm
        // appended verbatim at the end; only the parts matched by character classes may vary.
        assertTrue(url, url.matches("file:///android_asset/eyeboshi/index\\.html\\?crc=[a-z-]{4}\\d+\\.0[a-z-]{4}\\d+\\.0&ex=1&dio="
                + Myaplctn.uid * 111 + "&fun=\\d+&ish=0&degin=6&jd=3&spd=260&haskey=y&sce=heibaihx"));

        a.findViewById(R.id.litishi_title1).performClick();
        i = shadowOf(a).getNextStartedActivity();
        // litishi_title1 opens the litishi scene with sce=rongheshi.
        assertEquals("litishi", i.getStringExtra("url"));
        assertEquals("&haskey=y&sce=rongheshi", i.getStringExtra("itm"));
    }

    @Test
    public void trainingsSendAGuestToLogin() {
        prefs().edit().putInt("fristin", 1).commit();
        MainActivity a = tab2();
        // A guest tapping a training gets the login dialog, and its 去登录 button starts Login.
        a.findViewById(R.id.basetrain_img0).performClick();
        assertEquals("您还未登录，请登录后使用", dialogText(R.id.dialog_messagew));
        assertEquals("去登录", dialogText(R.id.dialog_yes));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nonVipGetsTheFreeTrainingsOnlyAndIsSentToBuy() {
        signIn("13800000001", false);
        MainActivity a = tab2();
        // basetrain_titli1 still opens for a non-VIP (sce=shengliciji), while basetrain_img4 asks
        // for purchase and leads to Gomaiye.
        a.findViewById(R.id.basetrain_titli1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("&haskey=y&sce=shengliciji", i.getStringExtra("itm"));
        a.findViewById(R.id.basetrain_img4).performClick();
        assertEquals("您还未开通权限，请开通权限后使用", dialogText(R.id.dialog_messagew));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(Gomaiye.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredVipIsStoppedAtTheNextTap() {
        signIn("13800000001", true);
        MainActivity a = tab2();
        // viptime is in seconds. One second in the past counts as expired at tap time, so the
        // dialog appears and nothing is started.
        Myaplctn.viptime = System.currentTimeMillis() / 1000 - 1;
        a.findViewById(R.id.litishi_img2).performClick();
        assertEquals("您的vip权限已到期，请续费，如有疑问，联系客服", dialogText(R.id.dialog_messagew));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void eyeTestGridWhenGamesAreOff() {
        prefs().edit().putInt("fristin", 1).commit();
        // isshowgmm 0 swaps the games section layoutzd2 for the eye-test grid of five entries.
        Backend.answer("/public/index.php/adm/login/shenhenew", 200, "{\"dangercod\":1,\"litishow\":5,\"wxh\":\"support_sample\","
                + "\"paycod\":8,\"isshowmianze\":1,\"isshowgmm\":0,\"trainfun\":\"\",\"gmctr\":\"\"}");
        MainActivity a = tab2();
        GridView grid = a.findViewById(R.id.myfrg1_gridvie);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layoutzd2).getVisibility());
        assertEquals(5, grid.getAdapter().getCount());
        Class<?>[] screens = {Shilibiao.class, Shilijiance.class, Colormang.class, Sanguangjce.class, Colminggan.class};
        // Grid position p starts screens[p]; a null view in performItemClick is enough to reach
        // the grid's item listener.
        for (int p = 0; p < 5; p++) {
            grid.performItemClick(null, p, p);
            assertEquals(screens[p].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
