/*
 * Runs a sign-up screen that checks the form, can verify a 4-digit SMS code made on the device,
 * and posts the account to a server. onCreate reads the "eyemod" flag to decide whether code
 * checking is on, restores the resend countdown and click count from the "regdata" preferences,
 * and wires both buttons. The get-code button stores a random code in "regdata", starts the
 * countdown and posts the phone and code for sending; getsmsuee or failed handle the reply on the
 * UI thread and may turn checking off through hideInputCode. The register button validates the
 * fields in order, compares the typed code with the stored one, then posts the form, and showonui
 * opens Login on success. All "regdata" writes go through the one shared editor.
 */
package com.example.xyyeye;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {
    private EditText phone,username,password,confirm,ed_age,verify_cod;
    private String sex1;
    private Button reg_btn,get_cod;
    private TextView reshow;
    private RadioGroup sexGroup;
    private OkHttpClient client =new OkHttpClient();
    private LinearLayout verify_code_layout;
    private RadioButton radbtn;
    /**
     * Single editor over "regdata", shared by every write in this class; each write is followed by
     * apply().
     */
    private SharedPreferences.Editor editor;
    /**
     * preferences holds the per-screen state (code, errorcount, clickgetcode, countdown,
     * lasttime); preferences2 is only read once, in onCreate.
     */
    private SharedPreferences preferences,preferences2;
    private CountDownTimer countDownTimer;
    /**
     * Kept as fields rather than locals because showonui runs after the asynchronous reply and
     * passes them to Login.
     */
    private String moble,pwd;
    /**
     * Seconds left before the code can be requested again; 60 is the idle value, and it is
     * mirrored to the "countdown" key so a recreated screen can resume.
     */
    private int countdown=60;
    /**
     * Starts true only when "eyemod" holds exactly "1"; once hideInputCode runs it stays false for
     * the rest of this activity.
     */
    private boolean isCheckCode=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences=getSharedPreferences("regdata",MODE_PRIVATE);
        editor=preferences.edit();
        preferences2=getSharedPreferences("eyemod",MODE_PRIVATE);
        // A missing key falls back to "0", which leaves code checking off.
        String ischeckcode=preferences2.getString("ischeckcode","0");
        if(ischeckcode.equals("1")){
            isCheckCode=true;
        }
        phone=findViewById(R.id.reg_phone);
        username=findViewById(R.id.reg_username);
        password=findViewById(R.id.reg_password);
        get_cod=findViewById(R.id.get_cod);
        ed_age=findViewById(R.id.reg_age);
        confirm=findViewById(R.id.reg_confirm);
        reshow=findViewById(R.id.texshow);
        sexGroup=findViewById(R.id.reg_sex);
        verify_code_layout=findViewById(R.id.verify_code_layout);
        // With checking off the code row is hidden and the register handler skips the code
        // comparison.
        if(!isCheckCode){
            verify_code_layout.setVisibility(View.GONE);
        }
        verify_cod=findViewById(R.id.verify_cod);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radbtn = findViewById(checkedId);
            }
        });
        reg_btn=findViewById(R.id.btn_reg);
        countdown = preferences.getInt("countdown", 60);
        // clickgetcode counts earlier get-code clicks, so a stored value of 3 or more means the
        // code step was already given up and is skipped again.
        if (preferences.getInt("clickgetcode",0) > 2) {
            hideInputCode();
        } else {
            // A value from 1 to 59 means a countdown was running when the screen was left; the
            // button stays disabled and the timer resumes from the remaining seconds, e.g. 45
            // gives a 45000 ms timer.
            if (countdown > 0 && countdown != 60) {
                get_cod.setEnabled(false);
                startTimer();
            }
        }
        reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the text of the first checked child; every child of the group must be a
                // RadioButton or the cast throws.
                for (int i = 0; i < sexGroup.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) sexGroup.getChildAt(i);
                    if (radioButton.isChecked()) {
                        sex1 = radioButton.getText().toString().trim();
                        break;
                    }
                }
                moble = phone.getText().toString().trim();
                String user1 = username.getText().toString().trim();
                pwd = password.getText().toString().trim();
                String pwd2 = confirm.getText().toString().trim();
                String age = ed_age.getText().toString().trim();
                String sex=sex1.trim();
                // Checks run in a fixed order (phone empty, phone length 11, name, password,
                // confirmation, match, age empty, age length, code length) and the first failure
                // shows its toast and sends nothing.
                if (TextUtils.isEmpty(moble)) {
                    Toast.makeText(Register.this, "请输入正确的手机号，手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (moble.length()!=11){
                        Toast.makeText(Register.this, "手机号码为11位", Toast.LENGTH_SHORT).show();
                    }else{
                        if (TextUtils.isEmpty(user1)) {
                            Toast.makeText(Register.this, "请输入姓名或昵称", Toast.LENGTH_SHORT).show();
                        } else {
                            if (TextUtils.isEmpty(pwd)) {
                                Toast.makeText(Register.this, "请输入密码", Toast.LENGTH_SHORT).show();
                            } else {
                                if (TextUtils.isEmpty(pwd2)) {
                                    Toast.makeText(Register.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!pwd.equals(pwd2)) {
                                        Toast.makeText(Register.this, "确认密码与密码不一致", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (TextUtils.isEmpty(age)) {
                                            Toast.makeText(Register.this, "请输入宝贝年龄", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Only the length of the age is tested, so "100" is
                                            // rejected while any one- or two-character entry
                                            // passes.
                                            if(age.length()>=3){
                                                Toast.makeText(Register.this, "请输入宝贝正确年龄", Toast.LENGTH_SHORT).show();
                                            }else{
                                                // Shorter than four characters is refused only when
                                                // checking is on; a longer entry gets past here but
                                                // then fails the comparison below.
                                                if(verify_cod.getText().toString().trim().length()<4&&isCheckCode){
                                                    Toast.makeText(Register.this, "验证码为4位数", Toast.LENGTH_SHORT).show();
                                                }else {
                                                    if(isCheckCode){
                                                        // The default 0 means no code was requested;
                                                        // generated codes are 1000 to 9999, so 0 always
                                                        // counts as a mismatch.
                                                        int loccode=preferences.getInt("code",0);
                                                        if (loccode == 0 || !verify_cod.getText().toString().trim().equals(String.valueOf(loccode))) {
                                                            // Each mismatch adds one to errorcount, and when it
                                                            // passes 2 it is reset, so the third wrong entry
                                                            // takes it to 3 and straight back to 0.
                                                            editor.putInt("errorcount", preferences.getInt("errorcount", 0) + 1);
                                                            editor.apply();
                                                            if (preferences.getInt("errorcount", 0) > 2) {
                                                                editor.putInt("errorcount", 0);
                                                                editor.apply();
                                                            }
                                                            Toast.makeText(Register.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                                            // Returning here keeps a wrong code from reaching
                                                            // the registration request.
                                                            return;
                                                        }
                                                    }
                                                    Request.Builder builder1 = new Request.Builder();
                                                    String geturl = "https://203.0.113.10/public/index.php/adm/login/registapp";
                                                    builder1.url(geturl);
                                                    RequestBody formBody = new FormBody.Builder()//post方式请求
                                                            .add("moble", moble)
                                                            .add("password", pwd)
                                                            .add("username", user1)
                                                            .add("age", age)
                                                            .add("sex", sex)
                                                            .add("source", "partner79")
                                                            .build();
                                                    builder1.post(formBody);
                                                    Request request = builder1.build();
                                                    Call call = client.newCall(request);
                                                    // OkHttp runs these callbacks on a background
                                                    // thread, so onFailure posts to the UI thread and
                                                    // onResponse hands the body string to showonui.
                                                    call.enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            final String err = e.getMessage();
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    reshow.setText("联接错误：" + err);
                                                                    Toast.makeText(Register.this, "联接错误：" + err, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {
                                                            // The body is read here on the background thread;
                                                            // only the resulting string crosses to the UI
                                                            // thread.
                                                            showonui(response.body().string());
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        get_cod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickcount is the value before this click and is saved plus one right away, so
                // even clicks with a bad phone count; clicks one to three see 0, 1, 2 and proceed,
                // the fourth sees 3 and skips the code step.
                int clickcount = preferences.getInt("clickgetcode", 0);
                editor.putInt("clickgetcode", clickcount + 1);
                editor.apply();
                if(clickcount>2){
                    hideInputCode();
                    return;
                }
                String strmoble=phone.getText().toString().trim();
                if(TextUtils.isEmpty(strmoble)){
                    Toast.makeText(Register.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }else{
                    if (strmoble.length()!=11){
                        Toast.makeText(Register.this, "手机号码为11位", Toast.LENGTH_SHORT).show();
                    }else{
                        // 4-digit code in the range 1000..9999
                        int Code= new SecureRandom().nextInt(9000) + 1000;
                        // The code is kept locally so the register handler can compare it without
                        // asking the server.
                        editor.putInt("code", Code);
                        editor.putLong("lasttime", System.currentTimeMillis());
                        editor.apply();
                        // The button is disabled and the timer started before the request, so
                        // stopTimer can undo both if the server reports an error.
                        get_cod.setEnabled(false);
                        startTimer();
                        Request.Builder builder2 = new Request.Builder();
                        String geturl = "http://203.0.113.10/public/index.php/adm/login/sendsms";
                        builder2.url(geturl);
                        RequestBody formBody = new FormBody.Builder()//post方式请求
                                .add("moble", strmoble)
                                .add("code", String.valueOf(Code))
                                .build();
                        builder2.post(formBody);
                        Request request = builder2.build();
                        Call call = client.newCall(request);
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A transport failure turns code checking off through failed.
                                failed(e.getMessage());
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                getsmsuee(response.body().string());
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Expects a JSON reply with "msg" and "cod"; a malformed body or a missing key throws
     * JSONException, which also turns checking off.
     */
    private void getsmsuee(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(response);  //响应的json
                    String msg= json.get("msg").toString();
                    int cod=Integer.parseInt(json.get("cod").toString());//返回的状态码
                    // cod 1 with msg "OK" is the only case that keeps checking on; cod 1 with
                    // another message hides the code step while the timer keeps running.
                    if (cod==1){//成功
                        if(msg.equals("OK")){
                            Toast.makeText(Register.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        }else{
                            hideInputCode();
                            Toast.makeText(Register.this, msg, Toast.LENGTH_LONG).show();
                        }

                    }else{//应用错误码
                        // Any cod other than 1 stops the timer so the user can request again, and
                        // cod 0 additionally drops the code step.
                        if(cod==0){
                            hideInputCode();
                        }
                        Toast.makeText(Register.this, msg, Toast.LENGTH_LONG).show();
                        stopTimer();
                    }
                    Log.e("888888:",msg);
                } catch (JSONException e ) {
                    e.printStackTrace();
                    hideInputCode();
                }
            }
        });
    }
    /**
     * Runs on the UI thread and turns code checking off so registration can go ahead; the
     * countdown is left running.
     */
    private void failed(final String e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Register.this, "短信发送失败：", Toast.LENGTH_SHORT).show();
                hideInputCode();
            }
        });
    }

    private void startTimer() {
        // Total length is countdown seconds with a tick each second; onTick lowers the field by
        // one per tick instead of reading millisUntilFinished.
        countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdown--;
                get_cod.setText("重新获取" + countdown + "s");
                // Persisting each tick is what lets onCreate resume the countdown after the screen
                // is recreated.
                editor.putInt("countdown", countdown);
                editor.apply();
            }

            @Override
            public void onFinish() {
                get_cod.setText("获取验证码");
                // Back to the idle value 60, which onCreate reads as no countdown in progress.
                countdown = 60;
                get_cod.setEnabled(true);
                editor.putInt("countdown", countdown);
                editor.apply();
            }
        };
        countDownTimer.start();
    }
    private void stopTimer() {
        // Does nothing when no timer exists, so calling it twice is harmless.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            countdown =60;
            editor.putInt("countdown", countdown);
            editor.apply();
            get_cod.setText("获取验证码");
            get_cod.setEnabled(true);
        }
    }

    /**
     * Only hides the row and clears the flag; it does not stop the timer or touch the stored code.
     */
    public void hideInputCode()
    {
        verify_code_layout.setVisibility(View.GONE);
        isCheckCode=false;
        Toast.makeText(Register.this, "已为您跳过验证码验证", Toast.LENGTH_LONG).show();
    }

    /**
     * Expects "msg" and "stu" in the reply; msg goes to both the text view and a toast, and any
     * stu other than 1 leaves the user on this screen.
     */
    private void showonui(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(response);  //响应的json
                    String msg= json.get("msg").toString();
                    reshow.setText(msg);
                    int stu=Integer.parseInt(json.get("stu").toString());
                    Toast.makeText(Register.this, msg, Toast.LENGTH_SHORT).show();
                    if(stu==1){
                        Intent intent=new Intent(Register.this,Login.class);
                        intent.putExtra("imoble",moble);
                        intent.putExtra("ipassword",pwd);
                        startActivity(intent);
                        // Clearing "regdata" wipes the stored code, error and click counts and
                        // countdown, so the next sign-up starts fresh; "eyemod" is untouched.
                        editor.clear();
                        editor.apply();
                        finish();
                    }
                } catch (JSONException e ) {
                    // Parse failures are shown on screen instead of being ignored.
                    e.printStackTrace();
                    reshow.setText("json失败了："+e.getMessage());
                    Toast.makeText(Register.this,e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps ticks from touching the views after destroy; the last saved countdown
        // stays in preferences for the next onCreate.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every menu item, including the Up arrow enabled in onCreate, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
