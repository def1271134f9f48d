/*
 * Drives the vision-test screens under Robolectric and checks what each one shows and does. The
 * acuity screen (Shilijiance) is answered by reading which way the E points, from the resource id
 * its image was created from, then tapping either the matching arrow or a wrong one. The tests
 * then check the right and wrong counters, the sounds played, the level label and the E's width.
 * The chart screens are only opened, and their first image and dimmed brightness are checked.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xyyeye.myfrg1nr.Liaojie;
import com.example.xyyeye.myfrg1nr.Pleasehope;
import com.example.xyyeye.myfrg1nr.Sanguangjce;
import com.example.xyyeye.myfrg1nr.Shijie;
import com.example.xyyeye.myfrg1nr.Shilibiao;
import com.example.xyyeye.myfrg1nr.Shilijiance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EyeTestsTest extends AppTest {
    /**
     * Both arrays share one index order (up, down, left, right), so direction index i is answered
     * by button i.
     */
    private static final int[] BUTTONS = {R.id.sljcimbtn_up, R.id.sljcimbtn_down, R.id.sljcimbtn_left, R.id.sljcimbtn_right};
    private static final int[] E_IMAGES = {R.mipmap.e_u, R.mipmap.e_d, R.mipmap.e_l, R.mipmap.e_r};

    /**
     * Finds the E's direction by comparing its drawable's source resource id with the four E
     * images. An unknown image throws AssertionError, so the test fails instead of tapping an
     * arbitrary button.
     */
    private static int direction(Activity a) {
        ImageView e = a.findViewById(R.id.sljcimbtn_ezitv);
        int res = shadowOf(e.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < 4; i++) {
            if (E_IMAGES[i] == res) return i;
        }
        throw new AssertionError("E image " + res);
    }

    /**
     * A right answer taps the button at the E's own index. A wrong one taps the next index modulo
     * 4, which can never match: for d = 3 (right), (3 + 1) % 4 = 0 taps up.
     */
    private static void answer(Activity a, boolean right) {
        int d = direction(a);
        a.findViewById(BUTTONS[right ? d : (d + 1) % 4]).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void acuityTestScoresAnswersAndStepsLevels() {
        Shilijiance a = Robolectric.buildActivity(Shilijiance.class).setup().get();
        // Setup shows the brightness toast and sets window brightness to 200/255, about 0.784.
        assertEquals("亮度暂设置为80%", ShadowToast.getTextOfLatestToast());
        assertEquals(200 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("0.5", text(a, R.id.sljctx_zhitv));
        // The private soundPool field is read by reflection so its shadow can report which raw
        // sounds were played.
        SoundPool pool = ReflectionHelpers.getField(a, "soundPool");
        // Three correct answers at level 0.5 raise the level to 0.6 and shrink the E to 130 px
        // wide.
        for (int i = 0; i < 3; i++) answer(a, true);
        assertEquals("3", text(a, R.id.sljctx_yesz));
        assertEquals("0.6", text(a, R.id.sljctx_zhitv));
        assertEquals(130, a.findViewById(R.id.sljcimbtn_ezitv).getLayoutParams().width);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.yes));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.wrong));
        // Wrong answers raise only the wrong counter here; the level stays at 0.6.
        for (int i = 0; i < 3; i++) answer(a, false);
        assertEquals("3", text(a, R.id.sljctx_wrongz));
        assertEquals("0.6", text(a, R.id.sljctx_zhitv));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.wrong));
        a.findViewById(R.id.sljcimbtn_zhyleft).performClick();
        assertEquals("0.5", text(a, R.id.sljctx_zhitv));
        a.findViewById(R.id.sljcimbtn_zhyright).performClick();
        assertEquals("0.6", text(a, R.id.sljctx_zhitv));
    }

    @Test
    public void acuityLevelsStopAtBothEnds() {
        Shilijiance a = Robolectric.buildActivity(Shilijiance.class).setup().get();
        // Three left steps from the starting 0.5 reach 0.1. The latest toast is still the
        // brightness one, so no limit was reported on the way.
        for (int i = 0; i < 3; i++) a.findViewById(R.id.sljcimbtn_zhyleft).performClick();
        assertEquals("0.1", text(a, R.id.sljctx_zhitv));
        assertEquals("亮度暂设置为80%", ShadowToast.getTextOfLatestToast());
        // A further left step at 0.1 leaves the level unchanged and shows the largest-optotype
        // toast. 500 px is the E's widest size.
        a.findViewById(R.id.sljcimbtn_zhyleft).performClick();
        assertEquals("0.1", text(a, R.id.sljctx_zhitv));
        assertEquals("0.1已经是最大视标", ShadowToast.getTextOfLatestToast());
        assertEquals(500, a.findViewById(R.id.sljcimbtn_ezitv).getLayoutParams().width);
        // Nine right steps from 0.1 reach 2.0 without a limit toast. The tenth step is refused
        // with the smallest-optotype toast.
        for (int i = 0; i < 9; i++) a.findViewById(R.id.sljcimbtn_zhyright).performClick();
        assertEquals("2.0", text(a, R.id.sljctx_zhitv));
        assertEquals("0.1已经是最大视标", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.sljcimbtn_zhyright).performClick();
        assertEquals("2.0", text(a, R.id.sljctx_zhitv));
        assertEquals("2.0已经是最小视标", ShadowToast.getTextOfLatestToast());
        // Cleared so showedToast below only sees toasts raised by the answers that follow.
        ShadowToast.reset();
        // Three correct answers at the top level report a best acuity of 2.0 instead of stepping
        // further. The label stays 2.0 and the E keeps its smallest width of 10 px.
        for (int i = 0; i < 3; i++) answer(a, true);
        assertTrue(ShadowToast.showedToast("您的最佳视力是2.0"));
        assertEquals("2.0", text(a, R.id.sljctx_zhitv));
        assertEquals(10, a.findViewById(R.id.sljcimbtn_ezitv).getLayoutParams().width);
    }

    /**
     * Assumes the layout root, the first child of the content view, has the chart ImageView as its
     * first child. The screen's simple name is the failure message, so a mismatch names the
     * screen.
     */
    private static void assertChart(Class<? extends Activity> screen, int drawable) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        ImageView chart = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(screen.getSimpleName(), drawable, shadowOf(chart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void staticChartsOpen() {
        // Brightness and toast are checked on one chart screen only; assertChart below checks
        // images alone.
        Activity a = Robolectric.buildActivity(Shilibiao.class).setup().get();
        assertEquals(200 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("亮度暂设置为80%", ShadowToast.getTextOfLatestToast());
        assertChart(Shilibiao.class, R.drawable.e);
        assertChart(Sanguangjce.class, R.drawable.sanguangbiao);
        assertChart(Liaojie.class, R.drawable.ljie);
        assertChart(Shijie.class, R.drawable.sj_01);
        assertChart(Pleasehope.class, R.mipmap.gengduo);
    }
}
