/*
 * Signs a user in with a phone number and password, or starts WeChat authorization, but only once
 * the privacy-consent checkbox is ticked. The phone login posts a form through OkHttp
 * asynchronously, and showerronui and showonui move the failure message or response text back onto
 * the UI thread. On success codes, showonui writes the account and VIP data into the "eyemod"
 * preferences and the static Myaplctn fields. It then opens MainActivity, or first shows a
 * device-limit dialog through showMyDialognew. The WeChat path only sends an auth request and sets
 * ISWXLOGIN; its reply is not processed in this class.
 */
package com.example.xyyeye;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.util.Common;
import com.example.xyyeye.util.MyDialognew;
import com.example.xyyeye.util.Webviewcommn;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private EditText phone;private EditText paswd;private Button login_btn;
    private TextView regintent,regintent1,reshow,changepwd;private OkHttpClient client=new OkHttpClient();private CheckBox login_checkBox;
    private TextView yong_txtbtn,yin_txtbtn;
private ImageButton weixinlogin_btn;
    /**
     * Public static flag set to true right before a WeChat auth request is sent. It starts as true
     * and is never reset in this class.
     */
    public static boolean ISWXLOGIN = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The API object is created and registered with the same app id before any listener can
        // use it. The WeChat click handler captures it, so sendReq always runs on a registered
        // instance.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        phone=(EditText)findViewById(R.id.login_phone);
        weixinlogin_btn=(ImageButton)findViewById(R.id.wxlogin_btn);
        paswd=(EditText)findViewById(R.id.login_password);
        login_btn=(Button)findViewById(R.id.login_btn);
        regintent=(TextView)findViewById(R.id.regintent);
        regintent1=(TextView)findViewById(R.id.regintent1);
        reshow=(TextView)findViewById(R.id.texshow);
        changepwd=(TextView)findViewById(R.id.miss_secretintent);

        login_checkBox=(CheckBox)findViewById(R.id.login_checkBox);
        yong_txtbtn=(TextView)findViewById(R.id.textView1yon);
        yong_txtbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Login.this,Webviewcommn.class);
                intent.putExtra("url","http://203.0.113.10/web/yonghuxy1.html");
                startActivity(intent);}
        });
        yin_txtbtn=(TextView)findViewById(R.id.textView2yin);
        yin_txtbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Login.this,Webviewcommn.class);
                intent.putExtra("url","https://www.app-host.example/web/youleyuanyin.html");
                startActivity(intent);}
        });

        // Prefills the form from "imoble" and "ipassword" extras. When they are absent,
        // getStringExtra returns null and setText(null) leaves the field empty.
        Intent intent=getIntent();
        String ipho=intent.getStringExtra("imoble");
        String ipass=intent.getStringExtra("ipassword");
        phone.setText(ipho);
        paswd.setText(ipass);

        weixinlogin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent gate, shared with the phone login button: it shows a toast plus the
                // agreement dialog and returns without sending anything.
                if (!login_checkBox.isChecked()) {
                    Toast.makeText(Login.this, "请勾选同意隐私政策及用户协议", Toast.LENGTH_LONG).show();
                    showMyDialog();
                    return;
                }
                //发送登录的意图
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(Login.this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Login.this, "开始微信登录", Toast.LENGTH_SHORT).show();
                    Login.ISWXLOGIN = true;
                    // The request asks for scope snsapi_userinfo. The state is a fixed string sent
                    // along with it.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                }

            }
        });
        //修改密码
        changepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否登录
                if(Myaplctn.uid<1)
                {
                    Common.dialogcontent = "您还未登录，请登录后使用,如果您已无法登录，可联系客服老师，告诉老师您的账号，直接重置密码。";
                    Dialogaddweixin dialog = new Dialogaddweixin(Login.this, R.style.dialog,1);
                    dialog.show();
                }
                else {
                    Intent intent= new Intent(Login.this,Changepwd.class);
                    startActivity(intent);
                }
            }
        });
        //去注册的按钮
        regintent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Login.this,Register.class);
                startActivity(intent);
            }
        });
        // A second link that opens the same Register screen as regintent.
        regintent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Login.this,Register.class);
                startActivity(intent);
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //个人信息协议
                if (!login_checkBox.isChecked()) {
                    Toast.makeText(Login.this, "请勾选同意隐私政策及用户协议", Toast.LENGTH_LONG).show();
                    showMyDialog();
                    return;
                }
                // Both fields are trimmed, so whitespace-only input counts as empty. The phone is
                // checked before the password, so at most one toast appears per tap.
                String mob=phone.getText().toString().trim();
                String pas=paswd.getText().toString().trim();
                if(TextUtils.isEmpty(mob)){
                    Toast.makeText(Login.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(pas)){
                    Toast.makeText(Login.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The device model goes to the server as lgnid1, alongside the moble and password
                // fields.
                String model=android.os.Build.MODEL;
                Request.Builder builder=new Request.Builder();
                builder.url("https://203.0.113.10/public/index.php/adm/login/phoneloginnew");
                RequestBody body=new FormBody.Builder()
                        .add("moble",mob)
                         .add("password",pas)
                        .add("lgnid1",model)
                        .build();
                builder.post(body);
                Request rt=builder.build();
                // enqueue runs the call off the main thread, and both callbacks arrive there too.
                // That is why they hand off to runOnUiThread helpers instead of touching views.
                client.newCall(rt).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showerronui(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response body can be read only once, so it is turned into a string
                        // here and handed over whole.
                        showonui(response.body().string());
                    }
                });

            }
        });

    }
    /**
     * Agreeing ticks the checkbox but does not resume the login. The user must tap the button
     * again.
     */
    private void showMyDialog() {
        AlertDialog dialog = new AlertDialog.Builder(Login.this)
                .setTitle("请同意")
                .setMessage("请勾选同意隐私政策及用户协议")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {// 取消按钮的响应事件
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("同意勾选", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                        login_checkBox.setChecked(true);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
    private  void showonui(String messg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject data2 = null;
                try {data2 = new JSONObject(messg);
                    // get throws JSONException when msg or cod is missing, and the catch below
                    // then shows the raw reply.
                    String msg=data2.get("msg").toString();
                    int coe=Integer.parseInt(data2.get("cod").toString());
                    // Code 1 is a plain phone account. Code 2 additionally carries WeChat profile
                    // fields, which are stored further down. Any other code only shows the failure
                    // toast.
                    if(coe==1||coe==2)
                    {
                        //清空缓存
                        if(Myaplctn.uid>0) {
                            SharedPreferences sharedPrefsSave = getSharedPreferences("eyemod", Context.MODE_PRIVATE);
                            if (sharedPrefsSave != null) {
                                SharedPreferences.Editor editor = sharedPrefsSave.edit();
                                editor.clear();
                                editor.commit();
                            }
                        }

                        // stu becomes the VIP level. overtim is read only when that level is
                        // positive, so non-VIP replies need not contain it.
                        Myaplctn.vip=Integer.parseInt(data2.get("stu").toString());
                        reshow.setText(msg);
                        SharedPreferences sharedPrefsSave = getSharedPreferences("eyemod", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPrefsSave.edit();
                        if(Myaplctn.vip > 0) {
                            Myaplctn.viptime=Long.parseLong(data2.get("overtim").toString());
                            editor.putLong("viptime", Myaplctn.viptime);

                        }
                        editor.putInt("status", Myaplctn.vip);
                        //用户名
                        Myaplctn.username= data2.get("username").toString();
                        editor.putString("username", Myaplctn.username);
                        Myaplctn.uid=Integer.parseInt(data2.get("id").toString());
                        editor.putInt("uid", Myaplctn.uid);
                        //训练问题
                        editor.putString("trainfun", data2.optString("trainfun",""));
                        //手机号
                        editor.putString("moble", data2.get("moble").toString());
                        //年龄
                        editor.putString("age", data2.get("age").toString());
                        editor.putString("sex", data2.get("sex").toString());
                        //数据接口
                        editor.putString("baseurl", data2.getString("baseurl"));
                        //是否是微信登录
                        Myaplctn.iswxl=false; //用手机号登录
                        // Always false on this path, even for code 2, because the login itself
                        // used the phone number.
                        editor.putBoolean("iswxlogin", false);
                        //如果是用微信登录
                        if(coe==2) {

                            editor.putString("nickname", data2.get("nickname").toString());
                            editor.putString("openid", data2.get("openid").toString());
                            editor.putString("headimgurl", data2.get("headimgurl").toString());
                        }
                        // usedtime is stored only when its text is longer than five characters.
                        // "0" or "" are skipped, while "1234567890" is parsed as a long. The same
                        // rule applies to paytime below.
                        if(data2.get("usedtime").toString().length()>5){
                            editor.putLong("usedtime", Long.parseLong(data2.get("usedtime").toString()));
                        }
                        if(data2.get("paytime").toString().length()>5){
                            Myaplctn.paytime=Long.parseLong(data2.get("paytime").toString());
                            editor.putLong("paytime", Myaplctn.paytime);
                        }
                        editor.putString("baseurl", data2.getString("baseurl"));

                        editor.putString("gmctr", data2.optString("gmctr",""));
                        // commit writes synchronously, so the values are on disk before
                        // MainActivity or the dialog starts.
                        editor.commit();

                        //vip异常处理

                        int isfcod=Integer.parseInt(data2.get("isfcod").toString());
                        if(Myaplctn.vip > 0) {
                            if (isfcod > 3) {
                                Myaplctn.vip = 0;
                                // The same editor is reused after the earlier commit, and this
                                // second commit overwrites status with 0.
                                editor.putInt("status", Myaplctn.vip);
                                editor.commit();
                            }
                            if (isfcod > 2) {
                                showMyDialognew(isfcod);
                                return;
                            }
                        }
                        // finish removes the login screen, so pressing back from MainActivity does
                        // not return here.
                        Intent intent=new Intent(Login.this,MainActivity.class);
                        startActivity(intent);
                        Login.this.finish();
                    }
                    else
                    {   Toast.makeText(Login.this, "失败："+msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A JSON failure puts the exception text and the raw server reply into reshow,
                    // which leaves the bad payload visible on screen.
                    e.printStackTrace();

                    reshow.setText("json失败了："+e.getMessage()+messg);
                }
            }
        });
    }

    /**
     * Shows the network error message from onFailure. Nothing is saved and the user stays on the
     * form.
     */
    private void showerronui(String messg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                Toast.makeText(Login.this, "联接错误："+messg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Status 3 and 5 replace the welcome text with warnings. Status 4 reaches here too and keeps
     * the default welcome message with the username. The cancel handler does nothing itself, while
     * confirm continues to MainActivity and closes this screen.
     */
    private void showMyDialognew(int status){
        String content = "欢迎回来："+Myaplctn.username;
        String title = "提 示";
        switch (status){
            case 3:  content = "您已登录三台设备，7天内不可再登录第4台设备了，请注意";
               title="警 告";
                break;
            case 5:  content = "您已登录三台设备，无法获取此账号vip权限，如有疑问，请联系客服！";
                title="警 告";
                break;
        }
        MyDialognew dialog = new MyDialognew(this, R.style.dialog);
        dialog.setTitle_text(title)
                .setMsg_text(content)
                .setCancel_text("取消", new MyDialognew.IOnCanceListener() {
                    @Override
                    public void onCancel(MyDialognew dialog) {

                    }
                })
                .setConfirm_text("确定", new MyDialognew.IOnConfirmListener() {
                    @Override
                    public void onConfirm(MyDialognew dialog) {
                        Intent intent=new Intent(Login.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
        .show();
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
