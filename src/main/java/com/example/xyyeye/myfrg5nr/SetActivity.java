/*
 * Shows the account settings screen: the cached profile (head image URL, nickname, phone) is read
 * from the "eyemod" preferences and combined with the static login state on Myaplctn (vip, iswxl,
 * uid, username) to fill the labels. onCreate has to load those preference fields before init_text
 * runs, because init_text reads only the fields. If no phone is bound, a dialog offers Wxbdphone.
 * One shared click listener handles the rows: binding WeChat through an auth request, opening
 * phone binding, or expanding the help text.
 */
package com.example.xyyeye.myfrg5nr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.example.xyyeye.Login;
import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;
import com.example.xyyeye.util.MyDialognew;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SetActivity extends AppCompatActivity {
    private TextView wxnickname_text,vip_text,wxheadimg_text,moble_text;
    private ImageView wxheadimg;
    private LinearLayout wxnickname,moblenum,vipstatus;
    private TextView idname_text,help;
    private SharedPreferences preferences;
    private String headimgurl,nickname,moble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//使左上角图标（应用程序图标）变成可点击的按钮,有向左的小图标
        wxheadimg_text=(TextView) findViewById(R.id.wxheadimg_text);
        wxnickname_text=(TextView)findViewById(R.id.wxnickname_text);
        moble_text=(TextView)findViewById(R.id.moble_text);
        vip_text=(TextView)findViewById(R.id.vip_text);
        wxnickname=(LinearLayout)findViewById(R.id.wxnickname);
        wxnickname.setOnClickListener(new stonclick());
        moblenum=(LinearLayout) findViewById(R.id.moblenum);
        moblenum.setOnClickListener(new stonclick());
        vipstatus=(LinearLayout) findViewById(R.id.vipstatus);
        wxheadimg=(ImageView) findViewById(R.id.wxheadimg);
        help=(TextView) findViewById(R.id.help);
        help.setOnClickListener(new stonclick());
        preferences=getSharedPreferences("eyemod",MODE_PRIVATE);
        headimgurl=preferences.getString("headimgurl","");
        nickname=preferences.getString("nickname","");
        // The default is "0" rather than empty, so a missing phone still has length 1 and fails
        // the bound-phone check in init_text.
        moble=preferences.getString("moble","0");
        idname_text=(TextView) findViewById(R.id.idname_text);
        // The "cod" extra is 1 only when the caller reports a finished binding; without the extra
        // the default 0 shows nothing.
        if(getIntent().getIntExtra("cod",0)==1){
            Toast.makeText(SetActivity.this,"绑定成功",Toast.LENGTH_LONG).show();
        }
        init_text();

    }

    private void init_text(){

        // An empty nickname leaves the label with whatever text the layout gives it.
        if(!"".equals(nickname)){
            wxnickname_text.setText(nickname);
        }

        // Level 0 reads as an ordinary user and 1 or more as "vip" plus the level, for example
        // "vip2"; negative values such as -1 leave the label untouched.
        if(Myaplctn.vip==0){
                vip_text.setText("当前权限：普通用户");
            }else if (Myaplctn.vip>=1){
                vip_text.setText("当前权限：vip"+Myaplctn.vip);
            }
        // Longer than 10 characters counts as a bound phone, so an 11-digit number is shown, while
        // the default "0" brings up the binding prompt every time this screen opens.
        if(moble.length()>10){
            moble_text.setText(moble);
        }else{
            MyDialognew myDialognew=new MyDialognew(SetActivity.this,R.style.dialog);
            myDialognew.setTitle_text("提 示").setMsg_text("微信登录还要绑定一下手机号的,在微信无法登录的时候，可以手机号登录").setConfirm_text("确定", new MyDialognew.IOnConfirmListener() {
                @Override
                public void onConfirm(MyDialognew myDialognew) {
                    Intent intent=new Intent(SetActivity.this,Wxbdphone.class);
                    startActivity(intent);
                }
            }).show();
        }
        // A stored head image URL is treated as proof that WeChat is bound; the nickname row's
        // click handler uses the same test.
        if(!"".equals(headimgurl)){
           Glide.with(this).load(headimgurl).into(wxheadimg);
           if(Myaplctn.iswxl){
               wxheadimg_text.setText("当前微信登录");
           }else{
               wxheadimg_text.setText("已绑定微信");
           }
        }
        // A uid of 1 or less shows no id line at all.
        if(Myaplctn.uid>1){
            if(Myaplctn.uid>9000){
                // Ids above 9000 are shown remapped, for example 9010 gives 10/2+9000 = 9005, and
                // 9011 also gives 9005 through integer division.
                int showid=(Myaplctn.uid-9000)/2+9000;
                idname_text.setText(showid+": " + Myaplctn.username);
            }else{
                idname_text.setText(Myaplctn.uid+":"+Myaplctn.username);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-up arrow enabled in onCreate, closes the screen.
        finish();//结束当前活动，优美返回
        return super.onOptionsItemSelected(item);
    }
    /**
     * One instance per clickable view, each dispatching on the clicked view's id.
     */
    private class stonclick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Only a toast: the handler does not return here, so the id dispatch below still runs.
            if(Myaplctn.vip==-1){
                Toast.makeText(SetActivity.this,"您还没有登录，用手机号登录且没有绑定过的用户才可绑定！",Toast.LENGTH_LONG).show();
            }
            int id=view.getId();
            if(id==R.id.wxnickname){
                 if("".equals(headimgurl)){
                     MyDialognew myDialognew=new MyDialognew(SetActivity.this,R.style.dialog);
                     myDialognew.setTitle_text("提 示").setMsg_text("您将绑定微信到账号："+moble+"下，以后用手机号，或微信，均可以登录此账号，但注意不可多台手机共用此账号，只可您一人使用！").setCancel_text("取消", new MyDialognew.IOnCanceListener() {
                         @Override
                         public void onCancel(MyDialognew myDialognew) {
                         }
                     }).setConfirm_text("开始绑定", new MyDialognew.IOnConfirmListener() {
                         @Override
                         public void onConfirm(MyDialognew myDialognew) {
                             //------------------微信登录------------------------
                             IWXAPI api;
                             api= WXAPIFactory.createWXAPI(SetActivity.this, "YOUR_WECHAT_APP_ID");
                             api.registerApp("YOUR_WECHAT_APP_ID");
                             Login.ISWXLOGIN=false;
                             // The userinfo scope asks WeChat for profile data, and the state
                             // string is echoed back with the auth response.
                             final SendAuth.Req req=new SendAuth.Req();//微信登录发送请求
                             req.scope="snsapi_userinfo";
                             req.state="wechat_sdk_demo_test";
                             api.sendReq(req);
                             // The screen closes right after handing off to WeChat; the auth
                             // result is not handled in this class.
                             finish();
                         }
                     }).show();
                }else{
                    Toast.makeText(SetActivity.this,"您已微信登录或绑定微信，无须再次绑定！",Toast.LENGTH_LONG).show();
                }
            }else if(id==R.id.moblenum){
                    // Phone binding is offered only to a session that logged in through WeChat.
                    if(Myaplctn.iswxl){
                        Intent intent=new Intent(SetActivity.this,Wxbdphone.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(SetActivity.this,"您现在不是用微信登录的，请先微信登录！",Toast.LENGTH_LONG).show();
                    }
            }else if(id==R.id.help){
                    // Clicking help swaps the short label for the full explanation; clicking it
                    // again sets the same text.
                    help.setText("*微信登录的用户可以绑定手机号，同时手机号注册的用户也可以绑定微信， " +
                            "绑定以后，可以用手机或微信两种登录方式，均可登录，如果出现微信或手机被绑定或注册过，可通过注销用户，再来绑定（注销前请确定注销的不是已经开通vip权限的账号）！");
            }
        }
    }
}
