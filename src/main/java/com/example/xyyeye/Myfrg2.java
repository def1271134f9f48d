/*
 * Builds the second main tab: a grid of games with an access label on each entry, an optional grid
 * of vision tests, collapsible training sections, and a panel of background-training settings
 * saved to the "eyemod" SharedPreferences. onCreateView must first run initid to bind every view
 * and then initTrainsetVSevent to open the preferences, because the grid building and visibility
 * rules that follow read both. Access is decided from static fields on Myaplctn (uid, vip,
 * viptime, paytime, usedtime) through isViptime and the position of each entry in titleUrlArr.
 * Bundled content opens through one shared LocationWebview intent and other games through
 * Gamewebview under a stored base URL, while Myfrg2click routes every other tap by view id.
 */
package com.example.xyyeye;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.xyyeye.gxvideo.GxVideoActivity;
import com.example.xyyeye.myfrg1nr.Colminggan;
import com.example.xyyeye.myfrg1nr.Colormang;
import com.example.xyyeye.myfrg1nr.Sanguangjce;
import com.example.xyyeye.myfrg1nr.Shilibiao;
import com.example.xyyeye.myfrg1nr.Shilijiance;
import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.util.Common;
import com.example.xyyeye.util.Gridviewadapter;
import com.example.xyyeye.util.LocationWebview;
import com.example.xyyeye.util.MyGridView;
import com.example.xyyeye.util.MyUtils;
import com.example.xyyeye.util.TipDialog;
import com.example.xyyeye.util.TrainTimeRecorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Myfrg2 extends Fragment {
    /**
     * Grid of vision tests filled by initjia; it is hidden whenever Myaplctn.isshowgm is set.
     */
    private GridView mgridviewh;
    private MyGridView mgridview;
    /**
     * One Intent to LocationWebview is reused for every bundled launch; each launch overwrites
     * "url", but an "itm" extra put by a training button stays on it for later launches that do
     * not set one.
     */
    private Intent locationGmIntent;
    private ScrollView scrollView;
    private TextView sp_text, jd_text, targetTime_text, usedTime_text, hide_tv,showTrainset_text,basetrain_title0,basetrain_title1,basetrain_title2,basetrain_title3,basetrain_title4,basetrain_title5,litishi_title0,litishi_title1,litishi_title2;
    private TextView help0, help1, help2;
    private EditText targetTime_edtext;
    private Button reSetTrain_btn,cleantm_btn;
    private ImageButton btnzd1,btnzd2,btnzd3,basetrainimg0,basetrainimg1,basetrainimg2,basetrainimg3,basetrainimg4,basetrainimg5,litishi_img0,litishi_img1,litishi_img2;
    private ImageButton free_btn;
    private RadioGroup myradioGroup_bgc;
    private RadioButton rdbtn_bgc0, rdbtn_bgc1;
    private Myfrg2click myfrg2click;
    private SeekBar jd_seekBar, sp_seekBar;
    private WebView webview;
    private WebSettings ws;
    private Gridviewadapter msimpleAdapter;
    private SimpleAdapter msimpleAdapterh;//横构画面
    /**
     * Milliseconds of VIP time left (viptime is in seconds), positive while access is valid. It is
     * set in onCreateView and recomputed at the start of each Myfrg2click tap, and isViptime reads
     * whatever value was stored last.
     */
    private long overtime;
    private LinearLayout top_trainset_parent,layoutzd1title,layoutzd3title,zd1,zd2,zd3;
    /**
     * Parity counters for the three collapse buttons: an even value means the next tap hides the
     * section. Starting at 2, the first tap hides it and raises the counter to 3, so the second
     * tap shows it again.
     */
    private int positn1=2,positn2=2,positn3=2;
    /**
     * Opened on "eyemod" in initTrainsetVSevent; besides the training values it also supplies
     * gmctr, baseurl and trainfun.
     */
    private SharedPreferences train_preferences;
    private SharedPreferences.Editor train_editor;
    private TipDialog myDialog;
    private Map<String, String> gameMap = new HashMap<>();
    /**
     * Each entry is "title=key" and is split by getTitleAndUrl. Position decides access: index 0
     * is free, indices 1 to 11 need any valid VIP, and indices above 11 need vip above 9.
     * processString may append or remove entries before the grid is built.
     */
    private String [] titleUrlArr ={
            "拍蚊子=killmos",
            "管道鸟=flybrid",
            "飞机大战=planewar",
            "水果连连看=llk",
            "小鸡之王=palouti",
            "套牛=cow",
            "俄罗斯方块=eluosiblock",
            "算术=suanshu",
            "勇闯地下室=fall100",
            "贪吃蛇=snake",
            "切水果=cutfruit",
            "合成大西瓜=hechengdaxigua",
            "爬楼梯=jumplr",
            "忍者跳跃=renzhejump",
            "跳跳射击球=firing_balls",
            "推箱子=movebox",
            "滴水不漏=shuibei",
            "BIBI弹球=bibiball",
            "精英战场=jingyingzhch",
            "找国旗=找国旗",
            "坦克90=tanke90",
            "描图=miaotu",
            "让子弹飞=bulletfly",
            "疯狂弹球=fktq",
            "跳一跳=jump1",
            "方块消消=huojiansanxiao",
            "黄金矿工=goldMiner",
            "走迷宫=cateatfish",
            "找E字=crazyE",
            "越战越勇=dabugoujiujiaru",
            "倒水=daoshui",
            "找不同=findDfi",
            "听我指挥=followMyCommand",
            "剪纸闯关=jianzhixiaozi",
            "连连看=llknew",
            "救救美人鱼=meirenyujiuyuan",
            "挪车冲冲=movecarchong",
            "植物大战僵尸=plantVsZombiesNew",
            "消灭病毒=yaowan",
            "一笔画=yibihuawan",
            "卡车=kache",
            "连线消除=linkclient",
            "球球归位=ballguiwei",
            "飞机大战豪华版=planewarpro",
            "坦克大战=tankfactory",
            "熊猫跑酷=pandarun",
            "插水果=chafruit",
            "点点消=twinklepoint",
            "搭桥小能手=daqiaoxiaonengshou",
            "找一找=findit",
            "恐龙战士=mechadinosaur",
            "中国象棋=chess",
            "疯狂赛车=racingcat",
            "大鱼吃小鱼=bigeatsmallfish",
            "吃鸡大战=chijiwar",
            "解压管=superjieyaguan",
            "画画=huahua",
            "找出错别字=findwrongword",
            "羊了个羊=yanglegeyang"
    };//标题+url
    /**
     * Display titles copied from titleUrlArr in the same order, so grid position i always matches
     * titleUrlArr[i].
     */
    private ArrayList<String> newTitle = new ArrayList<>();//游戏名
    /**
     * Keys of content that LocationWebview opens from the package. The grid click tests membership
     * with Arrays.binarySearch, which answers correctly only while this array stays in ascending,
     * case-sensitive order, so a new key must go in its sorted place.
     */
    private String[] locallGm={
            "ballguiwei",
            "bibiball",
            "bigeatsmallfish",
            "chafruit",
            "coW",
            "cutfruit",
            "eluosiblock",
            "eyeboshi",
            "fall100",
            "findit",
            "firing_balls",
            "flybrid",
            "goldMiner",
            "hechengdaxigua",
            "jumplr",
            "killmos",
            "linkclient",
            "litishi",
            "lk",
            "palouti",
            "planewar",
            "planewarpro",
            "renzhejump",
            "shuibei",
            "snake",
            "suanshu",
    };//本地游戏名（已排序，供二分查找）
    /**
     * Icon resources kept parallel to titleUrlArr by index. processString adds or removes the icon
     * at the same index as the title it changes, and the whole array is handed to Gridviewadapter.
     */
    private int[] img = new int[]{
            R.mipmap.ico_killmos,
            R.mipmap.ico_flyfrid,
            R.mipmap.ico_planewar,
            R.mipmap.ico_fruitllk,
            R.mipmap.palouti,
            R.mipmap.ico_cacthcow,
            R.mipmap.ico_eluosiblock,
            R.mipmap.suanshu,
            R.mipmap.fall100,
            R.mipmap.ico_snake,
            R.mipmap.ico_cutfruit,
            R.mipmap.hechengdaxigua,
            R.mipmap.ico_jumplr,
            R.mipmap.renzhejump,
            R.mipmap.firing_balls,
            R.mipmap.movebox,
            R.mipmap.shuibei,
            R.mipmap.ico_bibiball,
           R.mipmap.ico_jingyingzhch,
            R.mipmap.zhaoguoqi,
            R.mipmap.tanke90,
            R.mipmap.miaotu,
            R.mipmap.bulletfly,
            R.mipmap.fktq,
            R.mipmap.jump1,
            R.mipmap.huojiansx,
            R.mipmap.goldminer,
            R.mipmap.cateatfish,
            R.mipmap.crazye,
            R.mipmap.yuezhangyunyong,
            R.mipmap.daoshui,
            R.mipmap.finddif,
            R.mipmap.tingwozhihui,
            R.mipmap.jianzhi,
            R.mipmap.llknew,
            R.mipmap.meirenyu,
            R.mipmap.nouche,
            R.mipmap.jiangshi,
            R.mipmap.yaowan,
            R.mipmap.yibihua,
            R.mipmap.kache,
            R.mipmap.linkclient,
            R.mipmap.ballguiwei,
            R.mipmap.planepro,
            R.mipmap.ico_tankfactory,
            R.mipmap.pandaun,
            R.mipmap.chafruit,
            R.mipmap.twinklepoint,
            R.mipmap.daqiaonengshou,
            R.mipmap.ico_findit,
            R.mipmap.konglong,
            R.mipmap.chess,
            R.mipmap.racingcat,
            R.mipmap.bigeatsmallfish,
            R.mipmap.chijiwar,
            R.mipmap.jieyaguan,
            R.mipmap.huahua,
            R.mipmap.zhaochucuobiezi,
            R.mipmap.yanglegeyang,
            R.mipmap.hechengtafang,
            R.mipmap.paopaodaluandou,
            R.mipmap.gongzhuhuanzhuang,
            R.mipmap.fangkuaixiaoguaishou,
            R.mipmap.zuma,
            R.mipmap.more2
    };//图标集合
    /**
     * One access label per grid position, "已开通" or "未开通". It is sized after processString has run,
     * so it matches the final titleUrlArr.
     */
    private String[] contentIsclock;
    //扩展视力图标
    private String[] titleh = {
            "视力表",
            "视力检测",
            "色盲检测",
            "散光检测",
            "颜色敏感度"
    };
    /**
     * Icons parallel to titleh. initjia pairs the two arrays by index, and its click handler maps
     * positions 0 to 4 to the test activities in the same order.
     */
    private int[] imgh = new int[]{
            R.mipmap.grdbtn_ezi,
            R.mipmap.grdbtn_shilice,
            R.mipmap.grdbtn_semangce,
            R.mipmap.grdbtn_sanguangce,
            R.mipmap.grdbtn_mgdce



    };
    private Button gx_video;

    /**
     * Order matters: the views and train_preferences must exist before the gmctr check, the labels
     * and the visibility rules below can read them. Returns the inflated layout once every
     * listener is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dibdh2, container, false);
        initid(view);
        Log.e("titleUrlArr.length:", titleUrlArr.length + "");
        //训练与事件绑定
        initTrainsetVSevent(view);
        // viptime is in seconds, so it is scaled to milliseconds before the clock is subtracted.
        // For example, viptime 1,700,086,400 against a clock of 1,700,000,000,000 ms leaves
        // 86,400,000 ms, one day.
        overtime=Myaplctn.viptime*1000L-System.currentTimeMillis();

        gx_video = view.findViewById(R.id.gx_video);

        // 设置按钮点击事件监听器
        gx_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isViptime shows the login, no-access or expired dialog itself, so a false result
                // needs nothing more here.
                if (isViptime()) {
                    Intent intent = new Intent(getActivity(), GxVideoActivity.class);
                    startActivity(intent);
                }
            }
        });


        Log.e("titleUrlArr.length:", titleUrlArr.length + "");
        // The left side is now in seconds, minus paytime, plus usedtime. Server-side game
        // additions and removals stored under "gmctr" are applied only when this exceeds 2300000
        // and the user is VIP. Both branches then build newTitle the same way, so the only
        // difference is whether processString runs first. A recreated view starts the list anew.
        newTitle.clear();
        if( System.currentTimeMillis()/1000-Myaplctn.paytime+Myaplctn.usedtime>2300000&&Myaplctn.vip>0){
            // processString runs only when a non-empty gmctr string is stored, so if the key is
            // absent the built-in list stays unchanged.
            if (!(train_preferences.getString("gmctr", "").equals(""))&!(train_preferences.getString("gmctr", "").equals(null))) {
                processString(train_preferences.getString("gmctr", ""));
            }
            for (int i = 0; i < titleUrlArr.length; i++) {
                newTitle.add(getTitleAndUrl(titleUrlArr[i], 0));
            }
        }else{
            for (int i = 0; i < titleUrlArr.length; i++) {
                newTitle.add(getTitleAndUrl(titleUrlArr[i], 0));
            }
        }
        //开通标题
        contentIsclock = new String[titleUrlArr.length];
        // Labels follow the VIP level. With unexpired vip from 1 to 9, entries 0 to 11 read "已开通"
        // and the rest "未开通"; with vip above 9 every entry is open. For example, vip 5 with three
        // days left marks 12 entries open.
        if (Myaplctn.vip > 0 && Myaplctn.viptime*1000L - System.currentTimeMillis() > 0) {
            int dangerTitCount = 1;
            if (Myaplctn.vip > 9 && Myaplctn.viptime*1000L - System.currentTimeMillis() >= 0) {
                dangerTitCount = 0;
            }
            Log.e("newTitle.size():", newTitle.size() + "contentIsclock:" + contentIsclock.length);
            for (int i = 0; i < newTitle.size(); i++) {
                contentIsclock[i] = "已开通";
                if (i > 11 && dangerTitCount != 0) {
                    contentIsclock[i] = "未开通";
                }
            }
        } else {
            // Without valid VIP only index 0 is labelled open, which matches the click handler: it
            // launches index 0 with no check.
            Log.e("contentIsclock[0]:", contentIsclock + "");
            contentIsclock[0] = "已开通";
            for (int i = 1; i < newTitle.size(); i++) {
                contentIsclock[i] = "未开通";
            }
        }
        //============ gridview
        locationGmIntent = new Intent(super.getContext(), LocationWebview.class);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < newTitle.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", newTitle.get(i));
            map.put("img", img[i]);
            list.add(map);
        }
        // The adapter receives newTitle, img and contentIsclock directly, so all three must agree
        // by index; processString keeps titleUrlArr and img aligned for this.
        msimpleAdapter = new Gridviewadapter(super.getContext(), R.layout.gmgrd, newTitle, img, contentIsclock);
        mgridview.setAdapter(msimpleAdapter);
        mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                 // Built up front but used only for content outside locallGm, which Gamewebview
                 // loads from the stored base URL.
                 Intent intent = new Intent(Myfrg2.super.getContext(), Gamewebview.class);
                Log.e("55555555i", String.valueOf(i)+"ll"+String.valueOf(titleUrlArr.length-1));
                // Position 0 opens with no login or VIP check.
                if (i == 0) {
                    locationGmIntent.putExtra("url", getTitleAndUrl(titleUrlArr[0], 1));
                    startActivity(locationGmIntent);
                } else {
                    if (isViptime()) {
                        Log.e("8888888888i", String.valueOf(i));
                         // Positions above 11 need vip above 9; users with a lower level get the
                         // upgrade dialog instead.
                         if (i > 11) {//判断是否开权限
                            if (Myaplctn.vip > 9) {
                                 String urlString = getTitleAndUrl(titleUrlArr[i], 1);
                                //本地游戏直接打开，其余走网页
                                if(Arrays.binarySearch(locallGm,urlString)>=0){
                                    locationGmIntent.putExtra("url", urlString);
                                    startActivity(locationGmIntent);
                                }
                                else {
                                    // 点点消 is served by the eyeboshi bundle with scene twinklepoint
                                    // rather than by its own key.
                                    if(getTitleAndUrl(titleUrlArr[i], 0).equals("点点消")){
                                        locationGmIntent.putExtra("url", "eyeboshi");
                                        locationGmIntent.putExtra("itm", "&haskey=y&sce="+"twinklepoint");
                                        startActivity(locationGmIntent);
                                    }else {


                                        // Remote games load baseurl, then the key, then
                                        // "/index.html"; for example "羊了个羊=yanglegeyang" opens the
                                        // base URL followed by "yanglegeyang/index.html".
                                        intent.putExtra("url", train_preferences.getString("baseurl", "") + urlString + "/index.html");
                                        startActivity(intent);
                                    }
                                }
                            }
                            else {
                                // Common.dialogcontent is assigned before each Dialogaddweixin is
                                // built, the same order isViptime uses.
                                Common.dialogcontent = "您是经济版用户，可加客服微信:service_demo，只需补差价即可升级至专业版权限 ";
                                new Dialogaddweixin(Myfrg2.super.getContext(), R.style.dialog, 0).show();
                            }
                        }
                         else {
                            // Positions 1 to 11 are bundled keys that open in LocationWebview for
                            // any valid VIP.
                            locationGmIntent.putExtra("url", getTitleAndUrl(titleUrlArr[i], 1));
                            startActivity(locationGmIntent);
                        }
                    }
                }
            }
        });

        //=================功能模块是否显示
        //判断模块是否显示
        if (Myaplctn.isshowgm) {
            // In game mode, users without VIP see the training panel expanded and its show link
            // hidden; the vision-test grid is hidden for everyone in this branch.
            if (Myaplctn.vip < 1) {
                top_trainset_parent.setVisibility(View.VISIBLE);
                showTrainset_text.setVisibility(View.GONE);
            }
            mgridviewh.setVisibility(View.GONE);
            // litishow 0 hides the stereo and third-level sections for every user; litishow 5
            // hides them only for users without VIP.
            if(Myaplctn.litishow==0){
                yinchanglitishow(view);
            }else if(Myaplctn.litishow==5&&Myaplctn.vip<=0){
                yinchanglitishow(view);
            }
        } else {

            // Outside game mode, uid 6, users without VIP, or dangercod 2 get the vision-test grid
            // in place of section 2 and the stereo sections, and initjia fills that grid.
            if (Myaplctn.uid == 6 || Myaplctn.vip < 1||Myaplctn.dangercod==2) {
                mgridviewh.setVisibility(View.VISIBLE);
                zd2.setVisibility(View.GONE);
                btnzd2.setVisibility(View.GONE);
                yinchanglitishow(view);
                initjia();
                Log.e("Myaplctn.vip:", Myaplctn.vip + "进来了");
            }
            Log.e("Myaplctn.vip:", Myaplctn.vip + "");

            // The first two stereo labels are renamed whenever game mode is off, whether or not
            // their section is hidden.
            litishi_title0.setText("同时视");
            litishi_title1.setText("融合视");
        }
        return view;
    }

    /**
     * Opens the eyemod preferences, which must happen before anything reads train_preferences. It
     * loads the saved values into the views through setTrainTv before attaching the listeners, so
     * loading does not fire them.
     */
    private void initTrainsetVSevent(View view) {
        //====BackgroundTrainset 后台训练参数
        train_preferences = super.getContext().getSharedPreferences("eyemod", Context.MODE_PRIVATE);
        // One editor serves the whole fragment: listeners stage values on it and apply them when
        // their gesture ends.
        train_editor = train_preferences.edit();
        targetTime_text = view.findViewById(R.id.targetTime_text);//目标时间
        usedTime_text = (TextView)view.findViewById(R.id.usedTime_text);//已用训练时间
        TrainTimeRecorder trainTimeRecorder=new TrainTimeRecorder(super.getContext());
        //距上次开始超过2小时则清除记录
        if(System.currentTimeMillis() -trainTimeRecorder.getStartTimeLong()>2*60*60*1000){
            trainTimeRecorder.clear();
        }
        // Shown here as stored; onResume runs afterwards and replaces the text with the value
        // converted to minutes.
        long usedTime= train_preferences.getLong("jxUsedTime", 0);
        usedTime_text.setText(usedTime+" 分钟");
        setTrainTv();
        //底部训练装置，背景等级、背景速度设置
        //难度调节
        jd_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                jd_text.setText("背景等级:" + progress);
                train_editor.putInt("jd_progress", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                train_editor.apply();//提交数据改变
            }
        });

        //速度调节
        sp_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sp_text.setText("背景速度:" + progress);
                train_editor.putInt("sp_progress", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                train_editor.apply();//提交数据改变
            }
        });
        //设置背景状态
        myradioGroup_bgc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rdbtn_bgc0 maps to ish 1 and rdbtn_bgc1 to ish 0. setTrainTv reads ish back with
                // the same mapping and checks rdbtn_bgc1 when the key is absent.
                if (checkedId == R.id.rdbtn_bgc0) {
                    train_editor.putInt("ish", 1);
                } else if (checkedId == R.id.rdbtn_bgc1) {
                    train_editor.putInt("ish", 0);
                }
                train_editor.apply();//提交数据改变
            }
        });
        //目标时间设置
        targetTime_edtext.setText(train_preferences.getInt("targettime", 30) + "");
        targetTime_edtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The value is read only when the field loses focus. Text that is not an integer,
                // such as "3a", is dropped without saving or a toast. targetTime_text is not
                // refreshed here; it shows the new value after the next setTrainTv.
                if (!hasFocus) {
                    String s = targetTime_edtext.getText().toString();
                    int targetTime;
                    try {
                        targetTime = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    train_editor.putInt("targettime", targetTime).apply();//提交数据改变
                    Toast.makeText(Myfrg2.super.getContext(), "时间更改为：" + s + "分钟", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Builds the vision-test grid from titleh and imgh through a SimpleAdapter whose "name" and
     * "img" keys feed R.id.gjtext and R.id.gjimg. Both arrays must stay the same length and follow
     * the activity order used in the click handler.
     */
    private void initjia() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < titleh.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", titleh[i]);
            map.put("img", imgh[i]);
            list.add(map);
        }
        msimpleAdapterh = new SimpleAdapter(super.getContext(), list, R.layout.gjugrd, new String[]{"name", "img"}, new int[]{R.id.gjtext, R.id.gjimg});
        mgridviewh.setAdapter(msimpleAdapterh);
        mgridviewh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent intent=new Intent();
                if (i==0){
                    intent.setClass(Myfrg2.super.getContext(), Shilibiao.class);
                }else if(i==1){
                    intent.setClass(Myfrg2.super.getContext(), Shilijiance.class);
                }else if(i==2){
                    intent.setClass(Myfrg2.super.getContext(), Colormang.class);//色盲检测
                }else if(i==3){
                    intent.setClass(Myfrg2.super.getContext(), Sanguangjce.class);//散光检测
                }else if(i==4){
                    intent.setClass(Myfrg2.super.getContext(), Colminggan.class);//颜色敏感度
                }
                startActivity(intent);
            }
        });
    }
    /**
     * Pushes the stored ish, jd_progress, sp_progress and targettime into the radio group, bars,
     * labels and target field, using 0, 6, 260 and 30 when a key is absent. After a reset the bar
     * and radio listeners may fire again and restage the same values.
     */
    private void setTrainTv() {
        if (train_preferences.getInt("ish", 0) == 1) {
            rdbtn_bgc0.setChecked(true);
        } else {
            rdbtn_bgc1.setChecked(true);
        }
        jd_seekBar.setProgress(train_preferences.getInt("jd_progress", 6));
        sp_seekBar.setProgress(train_preferences.getInt("sp_progress", 260));
        jd_text.setText("背景等级:" + train_preferences.getInt("jd_progress", 6));
        sp_text.setText("背景速度:" + train_preferences.getInt("sp_progress", 260));
        targetTime_text.setText(train_preferences.getInt("targettime", 30) + " 分钟");
        targetTime_edtext.setText(train_preferences.getInt("targettime", 30) + "");
    }

    /**
     * Binds every view and gives each tappable one the shared Myfrg2click. It must run first in
     * onCreateView because every later step reads these fields, and myfrg2click is created before
     * the first setOnClickListener.
     */
    private void initid(View view) {
        mgridviewh = view.findViewById(R.id.myfrg1_gridvie);
        myfrg2click = new Myfrg2click();
        mgridview = view.findViewById(R.id.myfrg2_gridvie);
        layoutzd3title = view.findViewById(R.id.layoutzd3title);
        scrollView = view.findViewById(R.id.myfrg2scor);

        jd_text = view.findViewById(R.id.jd_text);
        jd_seekBar = view.findViewById(R.id.jd_seekBar);
        sp_text = view.findViewById(R.id.sp_text);
        sp_seekBar = view.findViewById(R.id.sp_seekBar);
        myradioGroup_bgc = view.findViewById(R.id.radioGroup_bgc);
        rdbtn_bgc1 = view.findViewById(R.id.rdbtn_bgc1);
        rdbtn_bgc0 = view.findViewById(R.id.rdbtn_bgc0);
        hide_tv = view.findViewById(R.id.hide_tv);//底部后台训练设置隐藏
        hide_tv.setOnClickListener(myfrg2click);
        top_trainset_parent = view.findViewById(R.id.top_trainset_parent);//控制底部隐藏的展示部位
        //展示背景训练set
        showTrainset_text =  view.findViewById(R.id.showTrainset_text);
        showTrainset_text.setOnClickListener(myfrg2click);
        //重置训练设置
        reSetTrain_btn  =  view.findViewById(R.id.reSetTrain_btn);
        reSetTrain_btn.setOnClickListener(myfrg2click);
        //目标时间
        targetTime_edtext = (EditText)view.findViewById(R.id.targetTime_edtext);
        //清除记录
        cleantm_btn = (Button) view.findViewById(R.id.cleantm_btn);
        cleantm_btn.setOnClickListener(myfrg2click);
        ///折叠容器
        zd1=view.findViewById(R.id.layoutzd1);
        zd2=view.findViewById(R.id.layoutzd2);
        zd3=view.findViewById(R.id.layoutzd3);
        btnzd1=view.findViewById(R.id.btnzd1);
        btnzd2=view.findViewById(R.id.btnzd2);
        btnzd3=view.findViewById(R.id.btnzd3);
        btnzd1.setOnClickListener(myfrg2click);
        btnzd2.setOnClickListener(myfrg2click);
        btnzd3.setOnClickListener(myfrg2click);
        ///基础
        basetrainimg0=(ImageButton)view.findViewById(R.id.basetrain_img0);
        basetrainimg1=(ImageButton)view.findViewById(R.id.basetrain_img1);
        basetrainimg2=(ImageButton)view.findViewById(R.id.basetrain_img2);
        basetrainimg3=(ImageButton)view.findViewById(R.id.basetrain_img3);
        basetrainimg4=(ImageButton)view.findViewById(R.id.basetrain_img4);
        basetrainimg5=(ImageButton)view.findViewById(R.id.basetrain_img5);
        basetrain_title0= view.findViewById(R.id.basetrain_titli0);
        basetrain_title1= view.findViewById(R.id.basetrain_titli1);
        basetrain_title2= view.findViewById(R.id.basetrain_titli2);
        basetrain_title3= view.findViewById(R.id.basetrain_titli3);
        basetrain_title4= view.findViewById(R.id.basetrain_titli4);
        basetrain_title5= view.findViewById(R.id.basetrain_title5);

        basetrainimg0.setOnClickListener(myfrg2click);
        basetrainimg1.setOnClickListener(myfrg2click);
        basetrainimg2.setOnClickListener(myfrg2click);
        basetrainimg3.setOnClickListener(myfrg2click);
        basetrainimg4.setOnClickListener(myfrg2click);
        basetrainimg5.setOnClickListener(myfrg2click);
        basetrain_title0.setOnClickListener(myfrg2click);
        basetrain_title1.setOnClickListener(myfrg2click);
        basetrain_title2.setOnClickListener(myfrg2click);
        basetrain_title3.setOnClickListener(myfrg2click);
        basetrain_title4.setOnClickListener(myfrg2click);
        basetrain_title5.setOnClickListener(myfrg2click);
        ///立体视
        litishi_img0=view.findViewById(R.id.litishi_img0);
        litishi_title0=view.findViewById(R.id.litishi_title0);
        litishi_img0.setOnClickListener(myfrg2click);
        litishi_title0.setOnClickListener(myfrg2click);
        litishi_img1=view.findViewById(R.id.litishi_img1);
        litishi_title1=view.findViewById(R.id.litishi_title1);
        litishi_img1.setOnClickListener(myfrg2click);
        litishi_title1.setOnClickListener(myfrg2click);
        litishi_img2=view.findViewById(R.id.litishi_img2);
        litishi_title2=view.findViewById(R.id.litishi_title2);
        litishi_img2.setOnClickListener(myfrg2click);
        litishi_title2.setOnClickListener(myfrg2click);
        ///help
        help0 = view.findViewById(R.id.help0);
        help0.setOnClickListener(myfrg2click);
        help1=view.findViewById(R.id.help1);
        help1.setOnClickListener(myfrg2click);
        help2=view.findViewById(R.id.help2);
        help2.setOnClickListener(myfrg2click);
    }
    /**
     * Checks in order: not logged in (uid below 1), no access (vip below 1), then time left in
     * overtime. Each failure shows its own Dialogaddweixin and returns false. overtime is the
     * value computed last, not the live clock.
     */
    private boolean isViptime() {
        if (Myaplctn.uid < 1) {
            Common.dialogcontent = "您还未登录，请登录后使用";
            new Dialogaddweixin(super.getContext(), R.style.dialog, 1).show();
            return false;
        } else if (Myaplctn.vip< 1) {
            Common.dialogcontent = "您还未开通权限，请开通权限后使用";
            new Dialogaddweixin(super.getContext(), R.style.dialog, 2).show();
            return false;
        } else if(overtime> 0) {
            return true;
        }
        else {
            Common.dialogcontent = "您的vip权限已到期，请续费，如有疑问，联系客服";
            new Dialogaddweixin(super.getContext(), R.style.dialog, 2).show();
            return false;
        }
    }
    //判断是否有免费使用的时间
    private boolean isfretime(){
        // freetime defaults to 1 ms, which is long past, so an absent key means no free time.
        if((train_preferences.getLong("freetime",1)- System.currentTimeMillis()>0)){
            return true;
        }
        return false;
    }


    /**
     * One click listener for every tappable view bound in initid, dispatching by view id. Each tap
     * creates a fresh TipDialog and recomputes overtime first, so the isViptime checks below see
     * the current remaining time.
     */
    private class Myfrg2click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            myDialog = new TipDialog(Myfrg2.super.getContext(), R.style.dialog);
            overtime=Myaplctn.viptime*1000L-System.currentTimeMillis();
            int id = view.getId();
            // hide_tv collapses the training panel and reveals showTrainset_text, and tapping
            // showTrainset_text reverses that.
            if (id == R.id.hide_tv) {
                top_trainset_parent.setVisibility(View.GONE);
                showTrainset_text.setVisibility(View.VISIBLE);
            } else if (id == R.id.showTrainset_text) {
                top_trainset_parent.setVisibility(View.VISIBLE);
                showTrainset_text.setVisibility(View.GONE);
            } else if (id == R.id.cleantm_btn) {
                // Sets the label to "0" rather than "0 分钟"; onResume treats both as no recorded
                // time.
                usedTime_text.setText("0");
                train_editor.putLong("jxUsedTime", 0).apply();
                cleantm_btn.setVisibility(View.GONE);
            } else if (id == R.id.reSetTrain_btn) {//重置训练设置
                Log.e("888888888", "trainfun:" + train_preferences.getString("trainfun", ""));
                //读取存储的训练设置
                if (train_preferences.getString("trainfun", "").equals("") || train_preferences.getString("trainfun", "").equals("null")) {
                    train_editor.putInt("jd_progress", 2);
                    train_editor.putInt("sp_progress", 260);
                    train_editor.putInt("ish", 0);
                    train_editor.putInt("targettime", 30);
                    train_editor.apply();//提交数据改变
                    setTrainTv();
                    myDialog.setMsg_text("后台没有设置数据，将使用默认数据。").show();
                }
                //如果老师给设置了数据，就取出“老师”设的值，不然就是默认值
                else {
                    //将后台老师设置的字符串转成map！！！
                    Map<String, String> str_map = MyUtils.splitStrToMap(train_preferences.getString("trainfun", ""), ",", "#");
                    //数据存储到sharpreference中
                    train_editor.putInt("jd_progress", Integer.parseInt(str_map.get("jd")));
                    // The parsed trainfun map must hold jd, sp, ish and jctm, each as an integer;
                    // jctm becomes targettime.
                    train_editor.putInt("sp_progress", Integer.parseInt(str_map.get("sp")));
                    train_editor.putInt("ish", Integer.parseInt(str_map.get("ish")));
                    train_editor.putInt("targettime", Integer.parseInt(str_map.get("jctm")));
                    train_editor.apply();//提交数据改变
                    // setTrainTv runs after apply so the views show the values just written.
                    setTrainTv();
                    myDialog.setMsg_text("已重置成老师给你设置的数据。").show();
                }
            } else if (id == R.id.basetrain_img0 || id == R.id.basetrain_titli0) {
                // The first two base trainings need only a login; the other base items and the
                // stereo items below go through isViptime.
                if (Myaplctn.uid < 1) {
                    Common.dialogcontent = "您还未登录，请登录后使用";
                    new Dialogaddweixin(Myfrg2.super.getContext(), R.style.dialog, 1).show();
                }else {
                    Toast.makeText(Myfrg2.super.getContext(), "进入红闪", Toast.LENGTH_LONG).show();
                    // Each base training loads the eyeboshi bundle and picks its scene with an itm
                    // suffix, "&haskey=y&sce=" plus the scene name; stereo items use the litishi
                    // bundle the same way.
                    locationGmIntent.putExtra("url", "eyeboshi");
                    locationGmIntent.putExtra("itm", "&haskey=y&sce=" + "redflash");
                    startActivity(locationGmIntent);
                }
            } else if (id == R.id.basetrain_img1 || id == R.id.basetrain_titli1) {
                if (Myaplctn.uid < 1) {
                    Common.dialogcontent = "您还未登录，请登录后使用";
                    new Dialogaddweixin(Myfrg2.super.getContext(), R.style.dialog, 1).show();
                }else {
                    Toast.makeText(Myfrg2.super.getContext(), "进入生理刺激", Toast.LENGTH_LONG).show();
                    locationGmIntent.putExtra("url", "eyeboshi");
                    locationGmIntent.putExtra("itm", "&haskey=y&sce=" + "shengliciji");
                    startActivity(locationGmIntent);
                }
            } else if (id == R.id.basetrain_img2 || id == R.id.basetrain_titli2) {
                if (isViptime()){
                    Toast.makeText(Myfrg2.super.getContext(), "进入黑白后像", Toast.LENGTH_LONG).show();
                    locationGmIntent.putExtra("url", "eyeboshi");
                    locationGmIntent.putExtra("itm", "&haskey=y&sce=" + "heibaihx");
                    startActivity(locationGmIntent);
                }
            } else if (id == R.id.basetrain_img3 || id == R.id.basetrain_titli3) {
                if (isViptime()){
                    Toast.makeText(Myfrg2.super.getContext(), "进入精细目力", Toast.LENGTH_LONG).show();
                    locationGmIntent.putExtra("url", "eyeboshi");
                    locationGmIntent.putExtra("itm", "&haskey=y&sce=" + "jinximuli");
                    startActivity(locationGmIntent);
                }
            } else if (id == R.id.basetrain_img4 || id == R.id.basetrain_titli4) {
                if (isViptime()){
                    Toast.makeText(Myfrg2.super.getContext(), "进入色光追踪", Toast.LENGTH_LONG).show();
                    locationGmIntent.putExtra("url", "eyeboshi");
                    locationGmIntent.putExtra("itm", "&haskey=y&sce=" + "seguangzhuizong");
                    startActivity(locationGmIntent);
                }
            } else if (id == R.id.basetrain_img5 || id == R.id.basetrain_title5) {
                if (isViptime()){
                    Toast.makeText(Myfrg2.super.getContext(), "进入gab", Toast.LENGTH_LONG).show();
                    locationGmIntent.putExtra("url", "eyeboshi");
                    locationGmIntent.putExtra("itm", "&haskey=y&sce=" + "gabor");
                    startActivity(locationGmIntent);
                }
            } else if (id == R.id.litishi_img0 || id == R.id.litishi_title0) {
                if (isViptime()){
                    Toast.makeText(Myfrg2.super.getContext(), "进入同时视", Toast.LENGTH_LONG).show();
                    locationGmIntent.putExtra("url", "litishi");
                    locationGmIntent.putExtra("itm", "&haskey=y&sce=" + "tongshishi");
                    startActivity(locationGmIntent);
                }
            } else if (id == R.id.litishi_img1 || id == R.id.litishi_title1) {
                if (isViptime()){
                    Toast.makeText(Myfrg2.super.getContext(), "进入融合视", Toast.LENGTH_LONG).show();
                    locationGmIntent.putExtra("url", "litishi");
                    locationGmIntent.putExtra("itm", "&haskey=y&sce=" + "rongheshi");
                    startActivity(locationGmIntent);
                }
            } else if (id == R.id.litishi_img2 || id == R.id.litishi_title2) {
                if (isViptime()){
                    Toast.makeText(Myfrg2.super.getContext(), "进入立体视检测", Toast.LENGTH_LONG).show();
                    locationGmIntent.putExtra("url", "litishi");
                    locationGmIntent.putExtra("itm", "&haskey=y&sce=" + "litishi");
                    startActivity(locationGmIntent);
                }
            } else if (id == R.id.help0) {
                // The help texts reuse the TipDialog created at the start of this tap.
                myDialog.setTitle_text("基础游戏").setMsg_text("已配镜者需要戴镜游戏，游戏每天一到两次， 有问题可联系客服。").show();
            } else if (id == R.id.help1) {
                myDialog.setTitle_text("增视游戏").setMsg_text("已配镜者需要戴镜游戏，游戏每天必做，只要小朋友喜欢，做哪个游戏项目都可以，每天30分钟左右，一定要坚持哦，如有问题可联系客服。").show();
            } else if (id == R.id.help2) {
                myDialog.setTitle_text("三级功能").setMsg_text("有问题可联系客服。").show();
            } else if (id == R.id.btnzd1) {
                // An even count hides the section and shows the vip0zk icon; an odd count shows it
                // and shows vip0zd. The counter grows by one either way, so taps alternate.
                if(positn1%2==0){
                    zd1.setVisibility(View.GONE);
                    positn1++;
                    btnzd1.setImageResource(R.drawable.vip0zk);
                }else {
                    zd1.setVisibility(View.VISIBLE);
                    positn1++;
                    btnzd1.setImageResource(R.drawable.vip0zd);
                }
            } else if (id == R.id.btnzd2) {
                if(positn2%2==0){
                    zd2.setVisibility(View.GONE);
                    positn2++;
                    btnzd2.setImageResource(R.drawable.vip1zk);
                }else {
                    zd2.setVisibility(View.VISIBLE);
                    positn2++;
                    btnzd2.setImageResource(R.drawable.vip1zd);
                }
            } else if (id == R.id.btnzd3) {
                if(positn3%2==0){
                    zd3.setVisibility(View.GONE);
                    positn3++;
                    btnzd3.setImageResource(R.drawable.vip2zk);
                }else {
                    zd3.setVisibility(View.VISIBLE);
                    positn3++;
                    btnzd3.setImageResource(R.drawable.vip2zd);
                }
            }
        }
    }
    //隐藏融合视
    private void yinchanglitishow(View view) {
        //融合视
        zd1.setVisibility(View.GONE);
        // Hiding zd1 without a tap moves positn1 from 2 to 3, so the next btnzd1 tap shows the
        // section instead of hiding it again; positn3 is raised the same way for zd3.
        positn1++;
        //隐藏1级权限
        layoutzd1title=view.findViewById(R.id.layoutzd1title);
        layoutzd1title.setVisibility(View.GONE);
        zd3.setVisibility(View.GONE);
        positn3++;
        btnzd3.setVisibility(View.GONE);
        showTrainset_text.setVisibility(View.GONE);
    }
    /**
     * Runs after onCreateView on every return to this tab, so the minutes shown stay current.
     */
    @Override
    //刷新使用时间
    public void onResume() {
        super.onResume();
        // jxUsedTime is stored in milliseconds and shown as whole minutes; for example, 150,000 ms
        // shows "2 分钟" because the integer division truncates.
        usedTime_text.setText((train_preferences.getLong("jxUsedTime",0)/(60*1000))+" 分钟");
        // The clear button is shown only when some time is recorded. It is never hidden here, only
        // by its own tap, which also resets the stored time.
        if(usedTime_text.getText().toString().equals("0 分钟")||usedTime_text.getText().toString().equals("0")){
            Log.e("8888888888", "不相等");
        }else{
            cleantm_btn.setVisibility(View.VISIBLE);
            Log.e("8888888888", "相等");
        }
    }
    //提取标题
    private String getTitleAndUrl(String tme, int index) {
        // Index 0 gives the title and index 1 the key, so "拍蚊子=killmos" yields "拍蚊子" and
        // "killmos". An entry with no "=" has only one part, so asking for index 1 throws
        // ArrayIndexOutOfBoundsException.
        String[] strings = tme.split("=");
        return strings[index];
    }
    //===更習權限游戲
    private void processString(String input) {
        // 将输入字符串按逗号分隔
        String[] parts = input.split(",");
        // The input is comma-separated "entry&flag" parts: entry is a full "title=key" string for
        // an addition, or a prefix for a removal. Flag 1 appends, -1 removes, and any other
        // integer is ignored. A part without "&" or with a non-integer flag throws. The arrays are
        // replaced, and the change lasts for this fragment instance.
        for (String part : parts) {
            String[] keyValue = part.split("&");
            String key = keyValue[0];
            int value = Integer.parseInt(keyValue[1]);

            // Additions go at the end, so they land above index 11 and need vip above 9; each gets
            // the more2 icon.
            if (value == 1) {
                // 追加key到titleUrlArr数组
                String[] newTitleUrlArr = new String[titleUrlArr.length + 1];
                System.arraycopy(titleUrlArr, 0, newTitleUrlArr, 0, titleUrlArr.length);
                newTitleUrlArr[titleUrlArr.length] = key;
                titleUrlArr = newTitleUrlArr;

                // 追加一个数字到img数组
                int[] newImg = new int[img.length + 1];
                System.arraycopy(img, 0, newImg, 0, img.length);
                newImg[img.length] = R.mipmap.more2;
                img = newImg;
            } else if (value == -1) {
                // 查找以key开头的字符串并删除
                int indexToRemove = -1;
                // Only the first entry starting with key is removed. For example, key "贪吃蛇" drops
                // "贪吃蛇=snake" and the icon at the same index, and a key that matches nothing
                // leaves both arrays unchanged. Later entries shift down one place, which can move
                // them across the index-11 access boundary.
                for (int i = 0; i < titleUrlArr.length; i++) {
                    if (titleUrlArr[i].startsWith(key)) {
                        indexToRemove = i;
                        break;
                    }
                }
                if (indexToRemove != -1) {
                    // 删除titleUrlArr中的字符串
                    String[] newTitleUrlArr = new String[titleUrlArr.length - 1];
                    // Copies the part before the index and then the part after it, closing the gap
                    // left by the removed entry.
                    System.arraycopy(titleUrlArr, 0, newTitleUrlArr, 0, indexToRemove);
                    System.arraycopy(titleUrlArr, indexToRemove + 1, newTitleUrlArr, indexToRemove, titleUrlArr.length - indexToRemove - 1);
                    titleUrlArr = newTitleUrlArr;

                    // 删除img中的一个数字
                    int[] newImg = new int[img.length - 1];
                    System.arraycopy(img, 0, newImg, 0, indexToRemove);
                    System.arraycopy(img, indexToRemove + 1, newImg, indexToRemove, img.length - indexToRemove - 1);
                    img = newImg;
                }
            }
        }
    }

}
