/*
 * Robolectric tests for the colour screens. The Colormang grid must open each of its seven
 * screens, the Colmang level screens must reveal their levels in order, and Colminggan must turn
 * ten taps into one of two results. The id arrays list each screen's views as repeating triples of
 * toggle, answer text and next image, which revealLevels walks through. oddCell reads the four
 * cell backgrounds to find the target of each Colminggan round.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.xyyeye.myfrg1nr.Colmangblue;
import com.example.xyyeye.myfrg1nr.Colmanggrn;
import com.example.xyyeye.myfrg1nr.Colmangpilao;
import com.example.xyyeye.myfrg1nr.Colmangred;
import com.example.xyyeye.myfrg1nr.Colmangyellow;
import com.example.xyyeye.myfrg1nr.Colminggan;
import com.example.xyyeye.myfrg1nr.Colormang;
import com.example.xyyeye.myfrg1nr.Liaojie;
import com.example.xyyeye.myfrg1nr.Shijie;
import com.example.xyyeye.other.Tipsdialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ColourTestsTest extends AppTest {
    /**
     * Eleven ids: three full triples, then the last level's toggle and answer text, which has no
     * next image.
     */
    private static final int[] RED = {R.id.redmang_tglbtn01, R.id.redmang_txt01, R.id.redmang_img02,
            R.id.redmang_tglbtn02, R.id.redmang_txt02, R.id.redmang_img03,
            R.id.redmang_tglbtn03, R.id.redmang_txt03, R.id.redmang_img04,
            R.id.redmang_tglbtn04, R.id.redmang_txt04};
    private static final int[] GRN = {R.id.grnmang_tglbtn01, R.id.grnmang_txt01, R.id.grnmang_img02,
            R.id.grnmang_tglbtn02, R.id.grnmang_txt02, R.id.grnmang_img03,
            R.id.grnmang_tglbtn03, R.id.grnmang_txt03, R.id.grnmang_img04,
            R.id.grnmang_tglbtn04, R.id.grnmang_txt04};
    private static final int[] YLW = {R.id.ylwmang_tglbtn01, R.id.ylwmang_txt01, R.id.ylwmang_img02,
            R.id.ylwmang_tglbtn02, R.id.ylwmang_txt02, R.id.ylwmang_img03,
            R.id.ylwmang_tglbtn03, R.id.ylwmang_txt03, R.id.ylwmang_img04,
            R.id.ylwmang_tglbtn04, R.id.ylwmang_txt04};
    /**
     * Colmangpilao reuses the ylwmang ids and has only two levels: one triple and a final pair.
     */
    private static final int[] PILAO = {R.id.ylwmang_tglbtn01, R.id.ylwmang_txt01, R.id.ylwmang_img02,
            R.id.ylwmang_tglbtn02, R.id.ylwmang_txt02};

    // Each level: "can't see" reveals the next image and toggle, a second tap shows the level's answer.
    private static void revealLevels(Activity a, int[] ids) {
        // For eleven ids, i takes 0, 3 and 6, and ids[i + 3] is the next level's toggle.
        for (int i = 0; i + 2 < ids.length; i += 3) {
            View toggle = a.findViewById(ids[i]);
            assertEquals(View.VISIBLE, toggle.getVisibility());
            assertEquals(View.GONE, a.findViewById(ids[i + 2]).getVisibility());
            assertEquals(View.GONE, a.findViewById(ids[i + 3]).getVisibility());
            // The first tap on a level's toggle reveals the next level and keeps the answer
            // hidden.
            toggle.performClick();
            assertEquals(View.VISIBLE, a.findViewById(ids[i + 2]).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(ids[i + 3]).getVisibility());
            assertEquals(View.GONE, a.findViewById(ids[i + 1]).getVisibility());
            // The second tap on the same toggle shows the answer.
            toggle.performClick();
            assertEquals(View.VISIBLE, a.findViewById(ids[i + 1]).getVisibility());
        }
        View last = a.findViewById(ids[ids.length - 2]);
        // Cleared so the toast checked next comes from this tap.
        ShadowToast.reset();
        // The last toggle has no level to reveal, so its first tap only shows a toast, and the
        // answer stays hidden until the second tap.
        last.performClick();
        assertEquals("已是最后一项了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(ids[ids.length - 1]).getVisibility());
        last.performClick();
        assertEquals(View.VISIBLE, a.findViewById(ids[ids.length - 1]).getVisibility());
    }

    @Test
    public void colourBlindGridOpensEachTestAndLevelsReveal() {
        Colormang grid = Robolectric.buildActivity(Colormang.class).setup().get();
        GridView gv = grid.findViewById(R.id.colmang_gridvie);
        // The adapter items are maps, and the name at position 2 labels the red test.
        assertEquals(7, gv.getAdapter().getCount());
        assertEquals("红色盲检测", ((Map<?, ?>) gv.getAdapter().getItem(2)).get("name"));
        Class<?>[] screens = {Liaojie.class, Shijie.class, Colmangred.class, Colmanggrn.class,
                Colmangyellow.class, Colmangblue.class, Colmangpilao.class};
        // The first two screens get no level check, and Colmangblue is checked with the YLW ids.
        int[][] levels = {null, null, RED, GRN, YLW, YLW, PILAO};
        for (int p = 0; p < screens.length; p++) {
            // Each click shows a toast with its position and starts the screen at that index.
            gv.performItemClick(null, p, p);
            assertEquals("这是第" + p, ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(grid).getNextStartedActivity();
            assertEquals(screens[p].getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) screens[p], next).setup().get();
            if (levels[p] != null) revealLevels(a, levels[p]);
        }
    }

    private static int oddCell(Activity a, int[] cells) {
        int odd = -1;
        // Starting at Integer.MAX_VALUE means the first cell is always taken, so the result is
        // never -1; on a tie the earlier cell wins.
        int blue = Integer.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            int b = Color.blue(((ColorDrawable) a.findViewById(cells[i]).getBackground()).getColor());
            if (b < blue) {
                blue = b;
                odd = i;
            }
        }
        return odd;
    }

    @Test
    public void colourSensitivityScoresNineTapsThenShowsResult() {
        int[] cells = {R.id.upl, R.id.upr, R.id.downl, R.id.downr};
        Colminggan a = Robolectric.buildActivity(Colminggan.class).setup().get();
        int odd = oddCell(a, cells);
        int plain = ((ColorDrawable) a.findViewById(cells[(odd + 1) % 4]).getBackground()).getColor();
        int oddColor = ((ColorDrawable) a.findViewById(cells[odd]).getBackground()).getColor();
        // The odd cell has the shared colour with 20 taken off blue, so a plain rgb(100, 150, 200)
        // gives an odd rgb(100, 150, 180).
        assertEquals(Color.rgb(Color.red(plain), Color.green(plain), Color.blue(plain) - 20), oddColor);
        for (int i = 0; i < 4; i++) {
            if (i != odd) assertEquals(plain, ((ColorDrawable) a.findViewById(cells[i]).getBackground()).getColor());
        }
        // oddCell is called again each round because the odd position can change between rounds.
        for (int i = 0; i < 9; i++) {
            a.findViewById(cells[oddCell(a, cells)]).performClick();
            assertEquals("点击正确", ShadowToast.getTextOfLatestToast());
        }
        // No result dialog appears after nine taps; the tenth tap, on any cell, ends the test.
        assertFalse(ShadowDialog.getLatestDialog() instanceof Tipsdialog);
        a.findViewById(R.id.upl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof Tipsdialog);
        assertEquals("非常好，你的颜色敏感度正常。", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        View ok = d.findViewById(R.id.tipdialog_yes);
        // The OK button starts disabled and is enabled once 2500 ms of main-looper time have
        // passed.
        assertFalse(ok.isEnabled());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void colourSensitivityWrongTapsGiveLowResult() {
        int[] cells = {R.id.upl, R.id.upr, R.id.downl, R.id.downr};
        Colminggan a = Robolectric.buildActivity(Colminggan.class).setup().get();
        for (int i = 0; i < 9; i++) {
            // Six right taps, then three wrong ones; (odd + 1) % 4 is always a different cell, so
            // odd 3 gives cell 0.
            boolean right = i < 6;
            int odd = oddCell(a, cells);
            a.findViewById(cells[right ? odd : (odd + 1) % 4]).performClick();
            assertEquals(right ? "点击正确" : "点击错误", ShadowToast.getTextOfLatestToast());
        }
        // The tenth tap shows the low-sensitivity message for this score.
        a.findViewById(R.id.upl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertEquals("你的颜色敏感度偏低。", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
    }
}
