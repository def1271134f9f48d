/*
 * Shows the account tab: the signed-in user's icon, name, permission tier, app version and vip
 * expiry, plus a menu of buttons that open other screens or dialogs. onCreateView inflates the
 * layout, wires each clickable view to a shared id-dispatching listener, sets up the notice badge
 * from preferences and fills the header through initlogo. The header is drawn again on every
 * onResume, so changes to the static Myaplctn fields made while another screen was on top show up
 * when the user comes back. Several dialogs take their text from the static Common.dialogcontent,
 * which is assigned just before each one is built.
 */
package com.example.xyyeye;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.example.xyyeye.myfrg5nr.Canceluser;
import com.example.xyyeye.myfrg5nr.SetActivity;
import com.example.xyyeye.myfrg5nr.Tishengimg;
import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.other.Duihuanma;
import com.example.xyyeye.other.Tipsdialog;
import com.example.xyyeye.other.Yonghusecretdlg;
import com.example.xyyeye.pay.Gomaiye;
import com.example.xyyeye.util.Common;
import com.example.xyyeye.util.MyDialognew;

import java.text.SimpleDateFormat;
import java.util.Date;

//我的
public class Myfrg5 extends Fragment {

    private ImageView logo;
    private String headimgurl;
    private SharedPreferences eyemod;
    private TextView name,statu,uid;
    private LinearLayout login,regiter,set,mianzi,user_secret,canceluserparent,tishengdemo;
    /**
     * Only the views with their own listeners or visibility changes are kept as fields; the rest
     * are looked up once inside onCreateView.
     */
    private ImageView addweixin,notice,pay,duohuanma;
    private ImageButton addweixinqun;
    private Button exit_btn;
    private TextView timetv,timelabletv;
    private TextView mr5_title,noticemsg;
    /**
     * Preferences file "noticemsg" and its editor, both created in initmsgnotice; the notice click
     * handler depends on them, so initmsgnotice must run before any click can arrive.
     */
    private SharedPreferences noticepre;
    private SharedPreferences.Editor noticeditor;
    private RelativeLayout payparent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dibdh5, container,false);//填充view
        logo= (ImageView) view.findViewById(R.id.logo_headimg);
        name= (TextView) view.findViewById(R.id.logo_usernuame);
        statu= (TextView) view.findViewById(R.id.logo_status);
        uid= (TextView) view.findViewById(R.id.logo_uid);
        exit_btn= (Button) view.findViewById(R.id.exit_btn);
        timetv= (TextView) view.findViewById(R.id.surplustime);
        timelabletv= (TextView) view.findViewById(R.id.surplustimelable);
        payparent= (RelativeLayout) view.findViewById(R.id.pyaparent);
        // Each clickable view gets a fresh menuimgbtn instance; they hold no state, so the only
        // thing that picks the action is the clicked view's id.
        payparent.setOnClickListener(new menuimgbtn());
        mr5_title= (TextView) view.findViewById(R.id.mr5_title);
        // When the isshowgm flag is false, the layout's title text is replaced by a fixed
        // alternative.
        if(!Myaplctn.isshowgm){
            mr5_title.setText("目 希");
        }
        addweixinqun= (ImageButton) view.findViewById(R.id.addweixin);
        addweixinqun.setOnClickListener(new menuimgbtn());
        addweixin= (ImageView) view.findViewById(R.id.addfriend);
        addweixin.setOnClickListener(new menuimgbtn());
        pay= (ImageView) view.findViewById(R.id.buy);
        pay.setOnClickListener(new menuimgbtn());
        duohuanma= (ImageView) view.findViewById(R.id.duohuanma);
        duohuanma.setOnClickListener(new menuimgbtn());
        login= (LinearLayout) view.findViewById(R.id.user_login);
        login.setOnClickListener(new menuimgbtn());
        regiter= (LinearLayout) view.findViewById(R.id.user_register);
        regiter.setOnClickListener(new menuimgbtn());
        set= (LinearLayout) view.findViewById(R.id.user_set);
        set.setOnClickListener(new menuimgbtn());
        user_secret= (LinearLayout) view.findViewById(R.id.user_secret);
        user_secret.setOnClickListener(new menuimgbtn());
        notice= (ImageView) view.findViewById(R.id.notice);
        notice.setOnClickListener(new menuimgbtn());
        canceluserparent= (LinearLayout) view.findViewById(R.id.canceluserparent);
        canceluserparent.setOnClickListener(new menuimgbtn());
        noticemsg= (TextView) view.findViewById(R.id.noticemsg);
        tishengdemo= (LinearLayout) view.findViewById(R.id.user_tishengdemo);
        tishengdemo.setOnClickListener(new menuimgbtn());
        mianzi= (LinearLayout) view.findViewById(R.id.user_mianze);
        mianzi.setOnClickListener(new menuimgbtn());
        //免责条款
        if(!((Myaplctn.isshowmianze==1)||(Myaplctn.isshowmianze==2)))
            mianzi.setVisibility(View.GONE);
        else
            mianzi.setVisibility(View.VISIBLE);
        // Must come after noticemsg is looked up, since it can change that view's visibility.
        initmsgnotice();

        initlogo();
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process with status 0, not just this fragment or its activity.
                System.exit(0);
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=null;
                // A positive uid counts as logged in here and everywhere else in this class, so
                // the icon opens settings for users and the login screen for guests.
                if (Myaplctn.uid>0) {
                    intent = new Intent(getContext(), SetActivity.class);
                }else{
                    intent = new Intent(getContext(), Login.class);
                }
                startActivity(intent);
            }
        });

        view.findViewById(R.id.user_changepwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Myaplctn.uid<1) {
                    // The shared dialog text is set before the dialog is created; mode 1 is passed
                    // here, while the WeChat prompts pass 0.
                    Common.dialogcontent="您还未登录，请登录后使用,如果您已无法登录，可联系客服老师，告诉老师您的账号，直接重置密码。";
                    Dialogaddweixin dlg=new Dialogaddweixin(getContext(),R.style.dialog,1);
                    dlg.show();
                    return;
                }else {
                    Intent intent = new Intent(getContext(), Changepwd.class);
                    startActivity(intent);
                }

            }
        });

        return view;


    }


    private void initmsgnotice(){
        // The "isnew" flag defaults to true, so the badge is visible on first run until the notice
        // dialog is opened once.
        noticepre=super.getContext().getSharedPreferences("noticemsg", Context.MODE_PRIVATE);
        noticeditor=noticepre.edit();
        Boolean isnew=noticepre.getBoolean("isnew",true);
        if(isnew){
            noticemsg.setVisibility(View.VISIBLE);
            // The editor has no pending changes at this point.
            noticeditor.commit();
        }
    }

    private void initlogo(){
        // Name, icon and status are filled when a user is logged in (uid above 0) and go back to
        // the layout's not-logged-in texts otherwise. The version label and vip time below are
        // set in every case.
        if(Myaplctn.uid>0){
            // Tier by vip value: 0 is normal, 1 to 9 economy, 10 and above professional, with the
            // number added to the status text; for example vip 12 shows the professional icon and
            // "专业版用户12". A negative vip matches no branch and leaves the icon and status as they
            // were.
            if(Myaplctn.vip==0){
                logo.setImageResource(R.mipmap.head0);
                statu.setText("当前权限：普通用户");
            }else if(Myaplctn.vip>0&&Myaplctn.vip<10){
                logo.setImageResource(R.mipmap.head);
                statu.setText("当前权限：经济版用户"+Myaplctn.vip);

            }
            else if(Myaplctn.vip>9){
                logo.setImageResource(R.mipmap.head3);
                statu.setText("当前权限：专业版用户"+Myaplctn.vip);

            }
            // getheadimgurl runs only when iswxl is true and also stores the URL in the headimgurl
            // field, which the Glide call then reads; a non-empty stored URL replaces the tier
            // icon just set.
            if(Myaplctn.iswxl&&!("").equals(getheadimgurl())) {
                Glide.with(super.getActivity()).load(headimgurl).into(logo);
            }
            // Above 9000 the shown number is 9000 plus half the excess, using integer division:
            // uid 9011 gives 9000 + 11/2 = 9005, shown as "9005: name". At 9000 or below the raw
            // uid is shown, without a space after the colon.
            if(Myaplctn.uid>9000) {
                int uid1=9000+(Myaplctn.uid-9000)/2;
                name.setText(uid1 + ": " + Myaplctn.username);
            }
            else
                name.setText(Myaplctn.uid+":"+Myaplctn.username);

        }else{
            logo.setImageResource(R.mipmap.head1);
            name.setText("未登录，点击头像登录");
            statu.setText("当前权限：未登录");
        }
        uid.setText("  当前版本："+getLocalVersionName(super.getContext()));
        // vip is checked alone here, so the expiry rows follow the stored vip value even when no
        // one is logged in.
        if( Myaplctn.vip>0){
            timetv.setVisibility(View.VISIBLE);
            timelabletv.setVisibility(View.VISIBLE);
            long timestamp = Myaplctn.viptime * 1000L;//秒转毫秒
            Date d = new Date( timestamp);
            // Formatted in the device's default time zone and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            // vip 19 is treated as a lifetime tier and shows "永久" instead of a date.
            if(Myaplctn.vip==19){
                timetv.setText( "永久");
            }else
                timetv.setText( sdf.format(d));
            // The purchase row is hidden while vip is above zero and shown again otherwise.
            payparent.setVisibility(View.GONE);
        }
        else{  timetv.setVisibility(View.GONE);
            // Both expiry rows are hidden together so the label never appears without its value.
            timelabletv.setVisibility(View.GONE);
            payparent.setVisibility(View.VISIBLE);
        }


    }
    /**
     * Reads versionName from this app's own package info; if the package lookup throws
     * NameNotFoundException, the stack trace is printed and the empty string is returned.
     */
    public static String getLocalVersionName(Context context)
    {
        String localVersion = "";
        try
        {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(), 0);
            localVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    private String getheadimgurl(){
        // Reads the "eyemod" preferences each call, so the latest stored URL is used; a missing
        // key gives the empty string, which initlogo treats as no custom icon.
        eyemod=super.getContext().getSharedPreferences("eyemod", Context.MODE_PRIVATE);
        headimgurl=eyemod.getString("headimgurl","");
        return headimgurl;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header on every resume, including the first one right after onCreateView
        // already drew it.
        initlogo();
    }

    /**
     * Single listener that chooses its action by comparing the clicked view's id against each
     * known id; an id that matches none of them does nothing.
     */
    private class menuimgbtn implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.addweixin) {
                Common.dialogcontent = "请加辅导老师微信:" + Myaplctn.winxinhao + " 接你入群";
                Dialogaddweixin dlg = new Dialogaddweixin(getContext(), R.style.dialog, 0);
                dlg.show();
            } else if (id == R.id.addfriend) {
                // Same dialog and mode as the group button, differing only in the text placed in
                // the shared field.
                Common.dialogcontent = "您可复制辅导老师微信:" + Myaplctn.winxinhao + " 进行添加 ";
                Dialogaddweixin dlg = new Dialogaddweixin(getContext(), R.style.dialog, 0);
                dlg.show();
            } else if (id == R.id.notice) {
                // Shows the stored "msg" text or a fallback saying there is no new notice, then
                // stores isnew as false and hides the badge, so it stays hidden after the fragment
                // is recreated.
                Common.dialogcontent = noticepre.getString("msg", "没有新通知");
                Tipsdialog noticedlg = new Tipsdialog(getContext(), R.style.dialog);
                // Touching outside does not dismiss these dialogs, so the user has to close them
                // through the dialog itself.
                noticedlg.setCanceledOnTouchOutside(false);
                noticedlg.show();
                noticeditor.putBoolean("isnew", false);
                noticeditor.commit();
                noticemsg.setVisibility(View.GONE);
            } else if (id == R.id.user_secret) {
                Yonghusecretdlg usersecretdlg = new Yonghusecretdlg(getContext(), R.style.dialog);
                usersecretdlg.setCanceledOnTouchOutside(false);
                usersecretdlg.show();
            } else if (id == R.id.buy) {
                Intent buyintent = new Intent(getContext(), Gomaiye.class);
                startActivity(buyintent);
            } else if (id == R.id.pyaparent) {
                Intent buyintent = new Intent(getContext(), Gomaiye.class);
                startActivity(buyintent);
            } else if (id == R.id.duohuanma) {
                Intent duohuanma = new Intent(getContext(), Duihuanma.class);
                startActivity(duohuanma);
            } else if (id == R.id.canceluserparent) {
                Intent acnceluserintent = new Intent(getContext(), Canceluser.class);
                startActivity(acnceluserintent);
            } else if (id == R.id.user_login) {
                // A user who is already logged in must confirm before switching accounts; the
                // confirm callback opens the same login screen that guests reach directly.
                if (Myaplctn.uid>0) {
                    MyDialognew mydlg=new MyDialognew(getContext(), R.style.dialog);
                    mydlg.setTitle_text("提 示");
                    mydlg.setMsg_text("您已经登录了，是否切换账号！");
                    mydlg.setConfirm_text("确定", new MyDialognew.IOnConfirmListener() {
                        @Override
                        public void onConfirm(MyDialognew dialog) {
                            Intent intent = new Intent(getContext(), Login.class);
                            startActivity(intent);
                        }
                    });
                    mydlg.show();
                } else {
                    Intent intent = new Intent(getContext(), Login.class);
                    startActivity(intent);
                }
            } else if (id == R.id.user_register) {
                Intent intent = new Intent(getContext(), Register.class);
                startActivity(intent);
            } else if (id == R.id.user_set) {
                Intent intent = new Intent(getContext(), SetActivity.class);
                startActivity(intent);
            } else if (id == R.id.user_tishengdemo) {
                Intent intent = new Intent(getContext(), Tishengimg.class);
                startActivity(intent);
            } else if (id == R.id.user_mianze) {
                // Built with the context-only constructor, unlike the other dialogs here, which
                // pass R.style.dialog.
                MyDialognew mianzimydlg = new MyDialognew(getContext());
                mianzimydlg.setTitle_text("提 示");
                mianzimydlg.setMsg_text("用途声明：本产品非药品，器械，故本产品不代表也从未宣传其有医疗做用，仅做弱视小朋友放松，娱乐心情目的用途！如有不合理用语或医疗用语，还请指正，我们将立即改正，与我们的客服咨询时，所有医疗用语与功能，不代表本产品所有，仅为交流弱视相关知识的解释。");
                mianzimydlg.show();
            }
        }
    }
}
