/*
 * Collects a phone number, name, password, confirmation, age and sex choice, and checks them in
 * order when the register button is pressed. It then posts them, with Myaplctn.uid, as a form
 * request through OkHttp. The response arrives on a background thread. showonui2 moves to the UI
 * thread and parses the JSON. On cod 1 it stores moble, age and sex in the "eyemod" preferences,
 * which Visionfiles reads age from, then opens SetActivity. The strings captured at click time
 * reach showonui2 through instance fields.
 */
package com.example.xyyeye.myfrg5nr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Wxbdphone extends AppCompatActivity {
// 微信绑定手机号界面
    private OkHttpClient client = new OkHttpClient();

    private EditText phone,username,password,confirm,ed_age;
    private Button reg_btn;
    private TextView reshow;

    private RadioGroup sexGroup;
    private RadioButton radbtn;
    /**
     * These are set in the click handler and read later by showonui2 when the response arrives, so
     * they hold the values from the most recent click.
     */
    private String sex,sex1,moble,uname,pwd,conf,age;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxbdphone);

        phone = (EditText) findViewById(R.id.reg_phone);
        username = (EditText) findViewById(R.id.reg_username);
        password = (EditText) findViewById(R.id.reg_password);
        ed_age = (EditText) findViewById(R.id.reg_age);
        confirm = (EditText) findViewById(R.id.reg_confirm);
        reshow = (TextView) findViewById(R.id.texshow);

        sexGroup = (RadioGroup) findViewById(R.id.reg_sex);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //记录选中的radiobutton
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Keeps the newly checked button in radbtn; the click handler finds the checked
                // one on its own by scanning the group's children.
                radbtn = (RadioButton) findViewById(i);
            }
        });

        reg_btn = (Button) findViewById(R.id.btn_reg);
        reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int radCount = sexGroup.getChildCount();
                RadioButton rad;
                // Every child of the group is cast to RadioButton, so that group in the layout
                // must hold only radio buttons; the text of the first checked one becomes sex1.
                for (int i = 0; i < radCount; i++) {
                    rad = (RadioButton) sexGroup.getChildAt(i);
                    if (rad.isChecked()) {
                        sex1 = rad.getText().toString().trim();
                        break;
                    }
                }
                moble = phone.getText().toString().trim();
                uname = username.getText().toString().trim();
                pwd = password.getText().toString().trim();
                conf = confirm.getText().toString().trim();
                age = ed_age.getText().toString().trim();
                // sex1 is a field, so if nothing is checked on this click it keeps the value from
                // an earlier click.
                sex = sex1.trim();
                // Expects 11 digits starting with 1: for 13812345678, "138" matches the first
                // group and "12345678" matches \d{8}, while a 10-digit input fails on length.
                String reg = "^((1[2,3,4,5,6,7,8,9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(moble);
                boolean isValid;
                isValid = m.matches();

                // The checks run in this order and only the first failure is shown; the format
                // check comes after the password checks, so a badly formed but non-empty number is
                // reported only once both passwords are filled in and equal.
                if (TextUtils.isEmpty(moble)) {
                    Toast.makeText(Wxbdphone.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(uname)) {
                    Toast.makeText(Wxbdphone.this, "请输入姓名或昵称", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(Wxbdphone.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(conf)) {
                    Toast.makeText(Wxbdphone.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                } else if (!pwd.equals(conf)) {
                    Toast.makeText(Wxbdphone.this, "确认密码与密码不一致", Toast.LENGTH_SHORT).show();
                } else if (!isValid) {//判断手机号是否符合规则
                    Toast.makeText(Wxbdphone.this, "请输入正确的手机号格式", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(age)) {
                    Toast.makeText(Wxbdphone.this, "请输入宝贝年龄", Toast.LENGTH_SHORT).show();
                } else if(age.length()>=3){
                    Toast.makeText(Wxbdphone.this, "请输入宝贝正确年龄", Toast.LENGTH_SHORT).show();
                }else {
                    final Request.Builder builder = new Request.Builder();
                    builder.url("https://www.app-server.example/public/index.php/adm/login/wxbdphone");
                    // Form keys sent in the request body; uid is Myaplctn.uid converted to text.
                    FormBody.Builder build = new FormBody.Builder()
                            .add("moble",moble)
                            .add("password",pwd)
                            .add("username",uname)
                            .add("age",age)
                            .add("sex",sex)
                            .add("uid", String.valueOf(Myaplctn.uid));

                    builder.post(build.build());
                    Request request = builder.build();

                    // enqueue returns at once and the callbacks run on an OkHttp worker thread, so
                    // every view change inside them goes through runOnUiThread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // String.valueOf turns a null exception message into the text "null",
                            // so the final String is never null.
                            final String err = String.valueOf(e.getMessage());
                            Log.e("111111e",err);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reshow.setText("联接错误："+err);
                                    Toast.makeText(Wxbdphone.this,"联接错误："+err,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // The whole body is read here, off the UI thread, before the text is
                            // handed to showonui2.
                            String msges = response.body().string();
                            showonui2(msges);
                        }
                    });
                }
            }

        });
    }
    private void showonui2(final String messg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("111111",messg);
                try {
                    JSONObject jsonObject = new JSONObject(messg);
                    // Because cod is read through toString, it may arrive as a number or as a
                    // numeric string; a missing cod or msg key throws JSONException, which is
                    // handled below.
                    int cod = Integer.parseInt(jsonObject.get("cod").toString());
                    String msg = jsonObject.get("msg").toString();
                    // Only cod 1 counts as success; any other value shows msg and stays on this
                    // screen.
                    if(cod == 1) {
                        SharedPreferences getpreful = getSharedPreferences("eyemod",MODE_PRIVATE);
                        SharedPreferences.Editor edit = getpreful.edit();
                        edit.putString("moble",moble);
                        edit.putString("age",age);
                        edit.putString("sex",sex);
                        // commit finishes before SetActivity starts, so anything that reads
                        // "eyemod" afterwards sees the new moble, age and sex.
                        edit.commit();
                        reshow.setText(msg);
                        Toast.makeText(Wxbdphone.this,msg,Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Wxbdphone.this,SetActivity.class);
                        // The intent carries cod as an int extra, and it is always 1 on this path.
                        intent.putExtra("cod",cod);
                        startActivity(intent);
                    }else{
                        reshow.setText(msg);
                        Toast.makeText(Wxbdphone.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reshow.setText("json失败了："+e.getMessage());
                    Toast.makeText(Wxbdphone.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Makes the same UI-thread hop and JSON parse as showonui2, but it only shows msg and does not
     * read cod.
     */
    private void showonui(final String messg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(messg);
                    String msg = jsonObject.get("msg").toString();
                    reshow.setText(msg);
                    Toast.makeText(Wxbdphone.this,msg,Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    reshow.setText("json失败了："+e.getMessage());
                    Toast.makeText(Wxbdphone.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
