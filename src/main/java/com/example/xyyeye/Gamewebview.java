/*
 * Shows a web game full screen in an AgentWeb view. It loads the intent's url extra plus a query
 * string that newgetkey builds from the user id, the time, random text and saved training
 * settings. Page script gets a Java object named android whose BackToAndroid method closes the
 * activity. Pause, resume and destroy are forwarded to the web view, the recorder is started on
 * resume and stopped on pause, and a static field holds the instance from onCreate until
 * onDestroy.
 */
package com.example.xyyeye;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.util.TrainTimeRecorder;
import com.just.agentweb.AgentWeb;

import java.util.Random;

public class Gamewebview extends AppCompatActivity {
    private static Gamewebview gamewebview;
    private LinearLayout mlinlayout;
    private AgentWeb agentWeb;
    private SharedPreferences train_preferences;
    private TrainTimeRecorder recorder;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamewebview);
        gamewebview=this;
        train_preferences = getSharedPreferences("eyemod", Context.MODE_PRIVATE);
       mlinlayout= findViewById(R.id.gameweblinlayout);
        Intent intent= getIntent();
         // newgetkey reads train_preferences, so the preferences must be loaded before this line;
         // the result is the extra's value, then the query string, then a trailing ex=1.
         url= intent.getStringExtra("url")+newgetkey()+"&ex=1";
         agentWeb=AgentWeb.with(Gamewebview.this).setAgentWebParent(mlinlayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))
                 .useDefaultIndicator().createAgentWeb().ready().go(url);
        // Exposes AndroidInterface to page script under the name android.
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(agentWeb,this));
        recorder=new TrainTimeRecorder(this);
    }

    private void closesebveiw(){  finish();}

    public static void exitGame(){
        Log.i("jsjsjs2","js调用安卓");
    }
    @Override
    protected void onPause() {
        super.onPause();
        agentWeb.getWebLifeCycle().onPause();
        recorder.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        agentWeb.getWebLifeCycle().onDestroy();
        // Cleared so the static field does not keep a destroyed activity.
        gamewebview = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        agentWeb.getWebLifeCycle().onResume();
        recorder.start();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // Flags are reapplied whenever the window regains focus, since the system bars can
            // return while focus is elsewhere; sticky immersive mode lets a swipe show them only
            // briefly.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    /**
     * Letter table for the random part of the query; indices are drawn from 0 to length-2, so the
     * last entry is never picked.
     */
    private  String[] zimu={"a","b","c","d","e","f","g","h","i","g","k","l","m","n","o","p","q","i","s","t","u","v","w","x","y","z","-"};
    private String newgetkey(){
        int length=zimu.length;
        String timelong="15552333888";
        Random random=new Random();
        // Four letters, a number, four letters, a number; Math.floor returns a double, so each
        // number prints with a decimal point, for example abcd407.0wxyz12.0.
        String crc=zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+Math.floor(Math.random() * 1000)+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+zimu[random.nextInt(length-1)]+Math.floor(Math.random() * 1000);
        // The user id times 111, so uid 5 gives 555; fun is the current epoch milliseconds plus
        // the constant in timelong.
        String dio= String.valueOf(Myaplctn.uid*111);
        String fun=String.valueOf(System.currentTimeMillis()+Long.parseLong(timelong));
        int ish=train_preferences.getInt("ish",0);

        // Unwritten settings fall back to 260 for spd, 3 for jd (stored default 2 plus one) and 6
        // for degin.
        int spd=train_preferences.getInt("sp_progress",260);
        int jd=train_preferences.getInt("jd_progress",2)+1;
        int degin=train_preferences.getInt("bgdgr",6);
        String kk=        "?crc="+crc+"&ex=1&dio="+dio+"&fun="+fun+"&ish="+ish+"&degin="+degin+"&jd="+jd+"&spd="+spd;
        return kk;
    }

    public class AndroidInterface {

        private Context context;
        private AgentWeb agent;

        // 需要注入 AgentWeb 和 Context , 用于 Js 调用 Android 方法 (暂时用不到 agentWeb)
        public AndroidInterface(AgentWeb agent, Context context) {
            this.agent = agent;
            this.context = context;
        }

        /**
         * Page script calls this on a WebView background thread, not the UI thread; it only
         * finishes the activity.
         */
        @JavascriptInterface
        public  void BackToAndroid() {
            closesebveiw();
        }
    }
}
