/*
 * Runs the main screen. On first launch it shows a consent dialog, records in the "eyemod"
 * preferences that it was closed, and only then continues. It copies cached account and config
 * values from those preferences into Myaplctn's static fields and may show a contact dialog to
 * non-VIP users. It then posts the user id to the server; showonui handles the JSON reply, updates
 * the static fields and preferences, and decides whether the three-page ViewPager is built or the
 * activity restarts. The editor field and the Myaplctn statics are shared between the launch path
 * and the network callbacks.
 */
package com.example.xyyeye;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.xyyeye.myfrg5nr.Wxbdphone;
import com.example.xyyeye.other.Yonghusecretdlg;
import com.example.xyyeye.util.MyDialognew;
import com.example.xyyeye.util.MyUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Consent dialog, created only while "fristin" is 0; it is kept in a field so onDestroy can
     * detach its listener before closing it.
     */
    private Yonghusecretdlg tp;
    private SharedPreferences preferences;
    /**
     * Shared editor, created in initAfterFirstLaunch before any request starts, so showonui can
     * write through it.
     */
    private SharedPreferences.Editor editor;


    ViewPager viewPager;
    BottomNavigationView bottomNavigationView;
    MenuItem menuItem;
    List<Fragment> fragments;
    /**
     * Launch time in ms before which no automatic server check runs while the cached dangercod is
     * not 1; persisted as "zmdtime".
     */
    private long odertime;
    private ProgressDialog mProgressDialog;
    /**
     * Together with nowtime this throttles manual refreshes: another click is accepted only once
     * nowtime + dt has passed. dt stays 0 until the first accepted click.
     */
    private int dt = 0;
    /**
     * Set by a manual refresh so showonui does not build the pager a second time.
     */
    private boolean isbtnup = false;
    private long nowtime;
    private Button upvipbtn;
    public static final String CURRT_PT = "sampleplatform";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView installs the layout.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        preferences = getSharedPreferences("eyemod", MODE_PRIVATE);
        // A "fristin" of 0 means the consent dialog was never closed; the rest of setup waits for
        // its dismiss listener.
        if (preferences.getInt("fristin", 0) == 0) {
            tp = new Yonghusecretdlg(MainActivity.this, R.style.dialog);
            tp.setCanceledOnTouchOutside(false);
            tp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    editor = preferences.edit();
                    editor.putInt("fristin", 1);
                    editor.apply();
                    // Setup continues only after the flag is stored, so the dialog is not shown on
                    // the next launch.
                    initAfterFirstLaunch();
                }
            });
            tp.show();
        } else {
            initAfterFirstLaunch();
        }
    }

    /**
     * Loads cached state into Myaplctn, wires the refresh button, and chooses between a server
     * check and building the pager from cache. It must run before shenhe because it creates the
     * editor that showonui writes to.
     */
    private void initAfterFirstLaunch() {
        editor = preferences.edit();
        // A status of -1 means no status was ever stored.
        Myaplctn.vip=preferences.getInt("status",-1);
        Myaplctn.uid=preferences.getInt("uid",0);
        Myaplctn.winxinhao=preferences.getString("wxh","support_sample");
        Myaplctn.paycod=preferences.getInt("paycod",8);
        Myaplctn.isshowmianze=preferences.getInt("isshowmianze",1);
        Myaplctn.isshowgm=preferences.getBoolean("isshowgmm",true);
        // Account fields are restored only for a logged-in user (uid above 0).
        if (Myaplctn.uid>0){
            Myaplctn.username=preferences.getString("username",null);
            Myaplctn.viptime=preferences.getLong("viptime",0);
            // viptime is in seconds and the clock is in ms. For example, viptime 100 becomes
            // 100,000 ms, so vip is cleared in memory once that moment is past; the stored status
            // is left unchanged.
            if ((Myaplctn.viptime*1000-System.currentTimeMillis())<0){
                Myaplctn.vip=0;
            }
            Myaplctn.iswxl=preferences.getBoolean("iswxlogin",false);
            Myaplctn.usedtime=preferences.getLong("usedtime",0);
            // If nothing is stored, paytime defaults to the current time in seconds.
            Myaplctn.paytime=preferences.getLong("paytime",System.currentTimeMillis()/1000);
        }

        //自动联系客服弹窗
        if(Myaplctn.vip<1){
            // The limit below is 2 × 60 × 60 × 1000 = 7,200,000 ms.
            long lastDialogTime = preferences.getLong("last_contact_dialog_time", 0);
            long currentTime = System.currentTimeMillis();

            // 如果从未显示过 或者 距离上次显示已超过2小时
            if (lastDialogTime == 0 || (currentTime - lastDialogTime) >= 2 * 60 * 60 * 1000) {
                MyUtils.showCustomDialog(MainActivity.this);
                // The time is stored only when the dialog is shown, so the two-hour window counts
                // from the last display.
                editor.putLong("last_contact_dialog_time", currentTime);
                editor.apply();
            }
        }

        upvipbtn=(Button)findViewById(R.id.upvip_btn);
        upvipbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a click at 10,000 is accepted, setting nowtime to 10,000 and dt to
                // 2500. A click at 12,000 is refused because 12,500 is not below it; one at 12,600
                // is accepted.
                if(nowtime+dt<System.currentTimeMillis()){
                    // Set before shenhe so the reply handler sees it and skips building the pager.
                    isbtnup=true;
                    shenhe();

                    nowtime=System.currentTimeMillis();
                    dt=2500;}
                else
                {
                    Toast.makeText(MainActivity.this,"至少间隔3秒才能更新一次权限", Toast.LENGTH_LONG).show();
                }
            }
        });

        // nowtime is also the base that showonui adds to when it sets the next check time.
        nowtime=System.currentTimeMillis();
        odertime=preferences.getLong("zmdtime",0);
        Myaplctn.dangercod=preferences.getInt("dangercod",1);
        Myaplctn.litishow=preferences.getInt("litishow",5);

        // The default dangercod of 1 forces a check on first use. The notice fetch runs only on
        // this launch path, not on manual refresh.
        if (nowtime>odertime||Myaplctn.dangercod==1) {
            shenhe();
            getnotice();
        }else {
            // From cache, the pager is built only when dangercod is not 0; with 0 the screen stays
            // without pages.
            if (Myaplctn.dangercod!=0)
            { initviewpage();}
        }

        // With the default "0", or any value shorter than 8 characters, no phone is treated as
        // bound, and VIP users are prompted to open Wxbdphone.
        String p1=preferences.getString("moble","0");
        if (Myaplctn.vip>0){
            if (p1.length()<8)
            {
                new MyDialognew(MainActivity.this, R.style.dialog)
                        .setTitle_text("提 示")
                        .setMsg_text("微信登录还要绑定一下手机号的")
                        .setConfirm_text("确定",new MyDialognew.IOnConfirmListener(){
                            @Override
                            public void onConfirm(MyDialognew dialog) {
                                Intent intent=new Intent(MainActivity.this,Wxbdphone.class);
                                startActivity(intent);
                            }
                        }).show();
            }

        }

    }

    /**
     * Non-cancelable spinner. Each call replaces mProgressDialog, so only the latest one can be
     * dismissed by the reply handlers.
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("更新中");
        mProgressDialog.setMessage("更新中...");
        mProgressDialog.show();
    }
    /**
     * Posts the user id as form field "iid" (0 when not logged in). OkHttp runs both callbacks on
     * a background thread, and each hands the result over to the UI thread.
     */
    private void shenhe(){
        createProgressDialog();
        String iid=String.valueOf(Myaplctn.uid);
        OkHttpClient client=new OkHttpClient();
        Request.Builder requestBuilder=new Request.Builder();
        requestBuilder.url(" http://203.0.113.10/public/index.php/adm/login/shenhenew");
        FormBody body=new FormBody.Builder()
                .add("iid",iid)
                .build();
        requestBuilder.post(body);
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {showerronui(e.getMessage());}

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {showonui(response.body().string());}
        });
    }
    private void showonui(final String messg){
        MainActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                {
                    try {
                        // get() throws JSONException for a missing key, which leads to the retry
                        // dialog in the catch block; optional keys use optString with defaults
                        // instead.
                        JSONObject olt=new JSONObject(messg);
                        String dangercod=olt.get("dangercod").toString();
                        Myaplctn.dangercod=Integer.parseInt(dangercod);
                        String litishow=olt.get("litishow").toString();
                        Myaplctn.litishow=Integer.parseInt(litishow);
                        editor.putInt("dangercod",Myaplctn.dangercod);
                        editor.putInt("litishow",Myaplctn.litishow);
                        Myaplctn.winxinhao=olt.get("wxh").toString();
                        editor.putString("wxh",Myaplctn.winxinhao);


                        Myaplctn.paycod=Integer.parseInt(olt.get("paycod").toString());
                        editor.putInt("paycod",Myaplctn.paycod);

                        Myaplctn.isshowmianze=Integer.parseInt(olt.get("isshowmianze").toString());
                        editor.putInt("isshowmianze",Myaplctn.isshowmianze);

                        String isshowgm = olt.get("isshowgmm").toString();
                        // A value of 1 gives true; any other integer gives false.
                        Myaplctn.isshowgm=Integer.parseInt(isshowgm)==1?true:false;
                        editor.putBoolean("isshowgmm",Myaplctn.isshowgm);

                        String trainfun= olt.optString("trainfun",""); // 空串 or 真实
                        editor.putString("trainfun", trainfun);
                        editor.putString("gmctr",olt.optString("gmctr",""));

                        editor.putString("ischeckcode",olt.optString("ischeckcode","0"));

                        // The server key "hidgm" is stored under the name "hidgmpingtai".
                        editor.putString("hidgmpingtai",olt.optString("hidgm","0"));


                        if (Myaplctn.uid>0){
                            // "baseurl" is read only for logged-in users, so its absence matters
                            // only then.
                            editor.putString("baseurl",olt.getString("baseurl"));
                        }
                        if (Myaplctn.dangercod==0){
                            // With dangercod 0, the next automatic check is allowed one hour later
                            // (3,600,000 ms after nowtime). The method commits and returns without
                            // building the pager or touching account data.
                            odertime=nowtime+1000*60*60;
                            editor.putLong("zmdtime",odertime);
                            editor.commit();
                            Toast.makeText(MainActivity.this,"D:"+Myaplctn.dangercod, Toast.LENGTH_SHORT).show();return;}
                        else{
                            // Otherwise the next check is ten hours away: 1000 × 60 × 60 × 10 =
                            // 36,000,000 ms.
                            odertime=nowtime+1000*60*60*10;
                            mProgressDialog.dismiss();
                            if (!isbtnup)
                            {
                                initviewpage();
                            }
                            // Staged only; it is written by a later commit on the paths below.
                            editor.putLong("zmdtime",odertime);}

                        // Not logged in: the config is saved and no account data is read.
                        if (Myaplctn.uid==0){
                            Toast.makeText(MainActivity.this,"您还未登录", Toast.LENGTH_SHORT).show();
                            editor.commit();return;
                        }
                        String msg1=olt.get("msg").toString();
                        String cod=olt.get("cod").toString();
                        int lastmyv=Myaplctn.vip;
                        // cod 9 shows the failure and stops. cod 5 also clears uid and vip, but in
                        // memory only. Any other code carries account state.
                        int cod1=Integer.parseInt(cod);
                        if (cod1==9){
                            Toast.makeText(MainActivity.this,"失败："+cod1+msg1, Toast.LENGTH_SHORT).show();
                            return;
                        }else if(cod1==5){
                            Myaplctn.uid=0;
                            Myaplctn.vip=0;
                            Toast.makeText(MainActivity.this,"失败："+cod1+msg1, Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            String myv=olt.get("stu").toString();
                            // "stu" becomes the new vip. A positive value also needs "overtim", an
                            // expiry in seconds that is stored and checked against the clock like
                            // at launch.
                            Myaplctn.vip=Integer.parseInt(myv);
                            if(Myaplctn.vip>0){
                                String overtim=olt.get("overtim").toString();
                                Myaplctn.viptime=Long.parseLong(overtim);

                                editor.putLong("viptime",Myaplctn.viptime);
                                if ((Myaplctn.viptime*1000-System.currentTimeMillis())<0){
                                    Myaplctn.vip=0;
                                }

                            }
                            editor.putInt("status",Myaplctn.vip);
                            String ut = olt.get("usedtime").toString();
                            // usedtime and paytime are stored only when longer than five
                            // characters, so empty or short values such as "0" leave the cached
                            // ones in place.
                            if(ut.length()>5){
                                editor.putLong("usedtime",Long.parseLong(olt.get("usedtime").toString()));
                            }
                            String pt = olt.get("paytime").toString();
                            if(pt.length()>5){
                                Myaplctn.paytime=Long.parseLong(olt.get("paytime").toString());
                                editor.putLong("paytime",Myaplctn.paytime);
                            }
                            //存下金额
                            String paymoney=olt.optString("paymoney","0");
                            Log.e("8888888888897",olt.optString("paymoney","0"));
                            // A JSON null comes back from optString as the text "null" and is
                            // stored as "0".
                            if(olt.optString("paymoney","0").equals("null")){

                                editor.putString("paymoney","0");
                            }else {
                                editor.putString("paymoney",olt.optString("paymoney","0"));
                            }
                            editor.commit();
                            Log.e("8888888888897","钱是："+preferences.getString("paymoney","0"));


                            // If VIP status is unchanged, only a message is shown. If it changed,
                            // MainActivity is relaunched and this instance finished, so the screen
                            // is rebuilt from the new state.
                            if(lastmyv==Myaplctn.vip){
                                Toast.makeText(MainActivity.this,"目希"+msg1+"vip"+Myaplctn.vip, Toast.LENGTH_SHORT).show();
                            }else{
                                Intent intent3 = new Intent(MainActivity.this, MainActivity.class);
                                startActivity(intent3);
                                finish();
                                Toast.makeText(MainActivity.this,"目希"+msg1+"vip"+Myaplctn.vip, Toast.LENGTH_SHORT).show();}

                        }


                        editor.commit();
                        Log.e("8888888onCreate",preferences.getString("ischeckcode","0"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mProgressDialog.dismiss();
                        new MyDialognew(MainActivity.this, R.style.dialog)
                                .setTitle_text("解析失败")
                                .setMsg_text("请重试或联系客服加微信号:"+Myaplctn.winxinhao)
                                .setConfirm_text("重试", new MyDialognew.IOnConfirmListener() {
                                    @Override
                                    public void onConfirm(MyDialognew dialog) {
                                        shenhe();
                                    }
                                }).setCancel_text("退出", new MyDialognew.IOnCanceListener() {
                            @Override
                            public void onCancel(MyDialognew dialog) {
                                //退出进程
                                System.exit(0);
                            }
                        }).show();
                    }}
            }
        });
    }
    //处理联网失败等错误
    private void showerronui(final String messg){
        // Used for request failures and for notice parse errors. It hops to the UI thread,
        // dismisses the current spinner, and offers a retry or exit.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Toast.makeText(MainActivity.this,"联接错误："+messg, Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
                new MyDialognew(MainActivity.this, R.style.dialog)
                        .setTitle_text("联接错误")
                        .setMsg_text("没有联网，请重试或联系客服加微信号:"+Myaplctn.winxinhao)
                        .setConfirm_text("重试", new MyDialognew.IOnConfirmListener() {
                            @Override
                            public void onConfirm(MyDialognew dialog) {
                                shenhe();
                            }
                        }).setCancel_text("退出", new MyDialognew.IOnCanceListener() {
                    @Override
                    public void onCancel(MyDialognew dialog) {
                        //退出进程
                        System.exit(0);
                    }
                }).show();
            }
        });
    }
    //    获取系统公告
    private void getnotice(){
        // Fetches the system notice. Network failures are ignored; a parse error shows the
        // connection error dialog.
        OkHttpClient clientw=new OkHttpClient();
        Request.Builder requestBuilder3=new Request.Builder();
        requestBuilder3.url("http://203.0.113.10/public/index.php/adm/manager/getnotice");
        requestBuilder3.get();
        clientw.newCall(requestBuilder3.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {}

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject olt3=new JSONObject(response.body().string());
                    String num=olt3.get("num").toString();
                    int num1=Integer.parseInt(num);
                    // These preferences are separate from "eyemod" and are written directly from
                    // the background callback.
                    SharedPreferences preferences1= getSharedPreferences("noticemsg", MODE_PRIVATE);
                    int oldnum=preferences1.getInt("num",0);
                    // The notice is stored and marked new only when its number grows. For example,
                    // a stored 3 with a received 4 updates it; a received 3 is ignored.
                    if (oldnum<num1)
                    {
                        String msg3=olt3.get("msg").toString();
                        SharedPreferences.Editor editor1=preferences1.edit();
                        editor1.putString("msg",msg3);
                        editor1.putInt("num",num1);
                        editor1.putBoolean("isnew",true);
                        editor1.commit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showerronui(String.valueOf(e));
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        if(tp!=null){
            // Closing the dialog with the screen is no consent: the dismiss listener is dropped first.
            tp.setOnDismissListener(null);
            tp.dismiss();
        }
        super.onDestroy();
        finish();
    }

    /**
     * Builds three pages in a fixed order and keeps the bottom menu and the pager in step in both
     * directions.
     */
    private void initviewpage(){
        viewPager=findViewById(R.id.viepg_didh);
        bottomNavigationView=findViewById(R.id.btmNvgtionvie_didh);
        fragments = new ArrayList<>();
        fragments.add(new Myfrg1());
        fragments.add(new Myfrg2());
        fragments.add(new Myfrg5());
        myAdatpter adatpter=new myAdatpter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adatpter);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.dibudh01:
                        // Menu ids map to page indexes 0, 1 and 2 in the same order the fragments
                        // were added.
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.dibudh02:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.dibudh05:
                        viewPager.setCurrentItem(2);
                        break;
                }
                return true;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // On the first page change no item is tracked yet, so item 0 is taken as the one
                // currently checked.
                if (menuItem == null) {
                    menuItem = bottomNavigationView.getMenu().getItem(0);

                }
                menuItem.setChecked(false);//当滑动到任意一页
                // The page index is used directly as the menu index, so the menu order must match
                // the fragment list.
                menuItem = bottomNavigationView.getMenu().getItem(position);
                menuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Serves fragments by index from the list it is given; the page count is the list size.
     */
    private class myAdatpter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        public myAdatpter(FragmentManager fm, List<Fragment> fragments){
            super(fm);
            this.fragments=fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
