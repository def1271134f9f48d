/*
 * Loads a local HTML page into an AgentWeb view and passes it a query built from the user id, the
 * current time, a random token and the training settings in the eyemod preferences. The page can
 * close this screen through the JavaScript object registered as android. A TrainTimeRecorder is
 * started on each resume and stopped on each pause, next to the web view's own lifecycle calls.
 */
package com.example.xyyeye.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;
import com.just.agentweb.AgentWeb;

import java.util.Random;

/**
 * Shows a page from the app's assets: the "url" extra names its folder (a game key, or "eyeboshi" /
 * "litishi" for the trainings) and the "itm" extra, if any, is appended to the query.
 */
public class LocationWebview extends AppCompatActivity {
    private LinearLayout mlinlayout;
    private AgentWeb agentWeb;
    private SharedPreferences train_preferences;
    private TrainTimeRecorder recorder;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_webview);
        train_preferences = getSharedPreferences("eyemod", Context.MODE_PRIVATE);
        mlinlayout = findViewById(R.id.main);
        Intent intent = getIntent();
        String itm = intent.getStringExtra("itm");
        if (itm == null) {
            itm = "";
        }
        // The query from newgetkey follows index.html directly, and itm is appended unchanged
        // after its last parameter. A missing url extra becomes the text null in the path.
        url = "file:///android_asset/" + intent.getStringExtra("url") + "/index.html" + newgetkey() + itm;
        agentWeb = AgentWeb.with(LocationWebview.this).setAgentWebParent(mlinlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator().createAgentWeb().ready().go(url);
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface());
        // It is created inside onCreate, so it already exists when onResume first calls start.
        recorder = new TrainTimeRecorder(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        agentWeb.getWebLifeCycle().onPause();
        // Stopping here matches the start in onResume, so every start is paired with a stop while
        // the page is hidden.
        recorder.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        agentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        agentWeb.getWebLifeCycle().onResume();
        recorder.start();
    }

    // Same query as Gamewebview's: key and the training settings from "eyemod".
    private String[] zimu = {"a","b","c","d","e","f","g","h","i","g","k","l","m","n","o","p","q","i","s","t","u","v","w","x","y","z","-"};
    private String newgetkey() {
        int length = zimu.length;
        String timelong = "15552333888";
        Random random = new Random();
        // Indexes come from nextInt(length-1), which gives 0 to 25, so the final "-" entry is
        // never drawn. Each Math.floor term is a double and prints with a decimal, which gives a
        // token such as abcd417.0efgh52.0.
        String crc = zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+Math.floor(Math.random() * 1000)+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+Math.floor(Math.random() * 1000);
        // A uid of 1001 gives 111111, and uid 0 gives 0.
        String dio = String.valueOf(Myaplctn.uid*111);
        String fun = String.valueOf(System.currentTimeMillis()+Long.parseLong(timelong));
        int ish = train_preferences.getInt("ish", 0);
        int spd = train_preferences.getInt("sp_progress", 260);
        // The stored progress plus one, so the default of 2 is sent as jd=3.
        int jd = train_preferences.getInt("jd_progress", 2)+1;
        int degin = train_preferences.getInt("bgdgr", 6);
        return "?crc="+crc+"&ex=1&dio="+dio+"&fun="+fun+"&ish="+ish+"&degin="+degin+"&jd="+jd+"&spd="+spd;
    }

    public class AndroidInterface {
        /**
         * The annotation makes the method callable from the page's JavaScript; calling it finishes
         * this activity.
         */
        @JavascriptInterface
        public void BackToAndroid() {
            finish();
        }
    }
}
