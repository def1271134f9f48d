/*
 * Robolectric tests of the video tab of MainActivity. They cover the category list, which comes
 * from the stubbed backend or from the video_cache preferences, the error panel and its retry
 * button, the card that starts VideoPlayActivity, and the help icon that starts HelpVideoActivity.
 * Each test opens the activity through openTab1, then looks up views by their exact text with the
 * recursive find helpers. Server replies are swapped per test with Backend.answer, and
 * Backend.reset drops every canned answer so the stub's default data is served again.
 */
package com.example.xyyeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.xyyeye.xlvideo.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest extends AppTest {

    /**
     * Backend keys its canned replies by the encoded request path, so this must equal the path the
     * app requests for an override to apply.
     */
    static final String LIST = "/index.php/adm/mng/getVideoList";

    /** MainActivity past the status check, on tab 1 (contact dialog already shown today). */
    static MainActivity openTab1() {
        // commit() writes synchronously, so both values are stored before setup() builds the
        // activity.
        prefs().edit().putInt("fristin", 1).putLong("last_contact_dialog_time", System.currentTimeMillis()).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viepg_didh);
        // Returning only once the pager has an adapter lets callers look up tab views without
        // adding their own wait.
        waitUntil(() -> pager.getAdapter() != null);
        return a;
    }

    /** Lays the list out and returns the view showing the text (null when none). */
    static View find(MainActivity a, String text) {
        RecyclerView rv = a.findViewById(R.id.rv_category_list);
        // RecyclerView adds child views only during layout, so the list is measured and laid out
        // by hand at 1080 by 4000 pixels; without this, find would see no card rows. The tall
        // height lets rows further down be bound too.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return find(rv, text);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the string, so partial matches are never found.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String error(MainActivity a) {
        return ((TextView) a.findViewById(R.id.tv_error_msg)).getText().toString();
    }

    /**
     * The adapter must hold exactly three items, matching the stub's default video list.
     */
    @Test
    public void categoriesFromServerShowAsCardsAndCardOpensPlayer() {
        MainActivity a = openTab1();
        RecyclerView rv = a.findViewById(R.id.rv_category_list);
        waitUntil(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() == 3);
        assertNotNull(find(a, "动画片"));
        assertNotNull(find(a, "自然风光"));
        assertNotNull(find(a, "坐上列车去看星星"));
        // The raw response is expected in video_cache, which is what later lets the list show
        // without network.
        assertTrue(a.getSharedPreferences("video_cache", Context.MODE_PRIVATE)
                .getString("video_category_data", "").contains("小熊历险"));

        ((View) find(a, "小熊历险").getParent()).performClick();
        // The tap goes to the parent of the title text, which is the card view.
        // getNextStartedActivity removes the intent it returns. The extras carry the title, server
        // key, episode count and server map that the player needs.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("小熊历险", i.getStringExtra("videoTitle"));
        assertEquals("s1", i.getStringExtra("serverKey"));
        assertEquals(12, i.getIntExtra("episodes", 0));
        assertTrue(i.getStringExtra("serverMapJson").contains("http://adm.videoservice.example/video/"));
    }

    /**
     * Preloads the cache with a minimal list in the server's reply shape: code 1, a servers map,
     * one category, and one video tied to them by category_key and server_key.
     */
    private static void cacheOneCategory() {
        RuntimeEnvironment.getApplication().getSharedPreferences("video_cache", Context.MODE_PRIVATE).edit()
                .putString("video_category_data", "{\"code\":1,\"data\":{\"servers\":{\"s1\":\"http://v/\"},"
                        + "\"categories\":[{\"key\":\"k\",\"name\":\"缓存分类\"}],\"list\":[{\"title\":\"旧片\","
                        + "\"description\":\"d\",\"category_key\":\"k\",\"server_key\":\"s1\"}]}}").commit();
    }

    /**
     * A 200 reply with code 0 is a refusal, not a transport failure. The cached list must stay on
     * screen, the error panel hidden, and the cache not overwritten.
     */
    @Test
    public void serverRefusalKeepsTheCachedListShown() throws Exception {
        cacheOneCategory();
        Backend.answer(LIST, 200, "{\"code\":0}");
        MainActivity a = openTab1();
        // scheme(LIST) turns non-null once the stub has recorded the request. The sleep and the
        // idle then let the reply be handled on the main looper before the asserts run.
        waitUntil(() -> Backend.scheme(LIST) != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(a, "缓存分类"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_error).getVisibility());
        assertTrue(a.getSharedPreferences("video_cache", Context.MODE_PRIVATE).getString("video_category_data", "").contains("旧片"));
    }

    /**
     * With no active network, the list can only come from the cache, and it is checked as soon as
     * openTab1 returns, with no extra wait.
     */
    @Test
    public void cachedListShowsWithoutNetworkAndNoError() {
        cacheOneCategory();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity a = openTab1();
        assertNotNull(find(a, "缓存分类"));
        assertNotNull(find(a, "旧片"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_error).getVisibility());
    }

    /**
     * Three failures in turn each show their own message: HTTP 500, a non-JSON body, and no
     * network. Each retry click re-requests the list.
     */
    @Test
    public void serverErrorBadJsonAndNoNetworkShowMessagesAndRetryReloads() {
        Backend.answer(LIST, 500, "oops");
        MainActivity a = openTab1();
        View err = a.findViewById(R.id.ll_error);
        waitUntil(() -> err.getVisibility() == View.VISIBLE);
        assertEquals("连接服务器失败，请重试", error(a));

        Backend.answer(LIST, 200, "<html>not json</html>");
        a.findViewById(R.id.tv_retry).performClick();
        waitUntil(() -> err.getVisibility() == View.VISIBLE);
        assertEquals("数据解析失败，请重试", error(a));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the final, successful retry.
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.tv_retry).performClick();
        waitUntil(() -> err.getVisibility() == View.VISIBLE);
        assertEquals("联网失败，请检查网络设置", error(a));
        // No category from any earlier load may remain under the error panel.
        assertNull(find(a, "动画片"));

        shadowOf(cm).setActiveNetworkInfo(net);
        // reset() removes the canned reply, so the stub's default list loads and the error panel
        // hides.
        Backend.reset();
        a.findViewById(R.id.tv_retry).performClick();
        View rv = a.findViewById(R.id.rv_category_list);
        waitUntil(() -> rv.getVisibility() == View.VISIBLE);
        assertNotNull(find(a, "动画片"));
        assertEquals(View.GONE, err.getVisibility());
    }

    /**
     * The intent from the help icon is fed into a new HelpVideoActivity, proving the title and
     * video URI travel in its extras.
     */
    @Test
    public void helpIconOpensHelpVideoWithTitleAndUrl() {
        MainActivity a = openTab1();
        View help = a.findViewById(R.id.iv_help_question);
        help.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        HelpVideoActivity h = Robolectric.buildActivity(HelpVideoActivity.class, i).setup().get();
        assertEquals("全局光栅使用帮助", h.getSupportActionBar().getTitle().toString());
        VideoView vv = h.findViewById(R.id.video_view);
        assertEquals("http://203.0.113.10/video/gxhelp.mp4", shadowOf(vv).getVideoURIString());
    }
}
