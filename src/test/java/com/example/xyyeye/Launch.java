/*
 * Starts the fake backend, launches MainActivity on a 360x640 dp xhdpi configuration, accepts the
 * first-run consent dialog and waits for the pager and the category list to fill. It then prints
 * every visible text on the main screen and on each open dialog, and saves a PNG of the window to
 * target/launch.png. Native graphics mode is what lets the decor view draw real pixels into the
 * bitmap.
 */
package com.example.xyyeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** The start command (mvn -q test -Dtest=Launch): the host's part only - backend, launcher, screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // The backend must be running before the activity is built, since setup already sends
        // requests.
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("First start shows the consent dialog; tapping 同意.");
        consent.findViewById(R.id.agree).performClick();
        ViewPager pager = activity.findViewById(R.id.viepg_didh);
        // The category list counts as loaded only once it holds more than one child.
        AppTest.waitUntil(() -> pager.getAdapter() != null);
        AppTest.waitUntil(() -> activity.findViewById(R.id.rv_category_list) != null
                && ((ViewGroup) activity.findViewById(R.id.rv_category_list)).getChildCount() > 1);
        // Flushes work still posted on the main looper so the printout and screenshot show a
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Main screen texts:");
        print(activity.getWindow().getDecorView());
        // getShownDialogs also returns dismissed dialogs, so only those still showing are printed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("Dialog on top:");
                print(d.getWindow().getDecorView());
            }
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the @Config
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist. PNG is lossless, so the quality value 100 has
        // no effect.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }

    private static void print(View v) {
        // Skips views that are not visible or are fully clipped off screen, and with them their
        // whole subtree.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        // Only non-empty texts are printed, and the walk continues into child views in drawing
        // order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
