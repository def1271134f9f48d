/*
 * Lets a signed-in user redeem a numeric code once for timed VIP status. A click must pass three
 * local gates in order: the stored rejection counter must be zero, Myaplctn.uid must be at least
 * 1, and isrightkey must accept the code. Only then is the user id posted to the backend; the code
 * itself is not sent. OkHttp calls back on a worker thread, so both outcomes go through
 * runOnUiThread helpers. These toast errors or, on success, store the VIP state in the "eyemod"
 * preferences and offer a dialog that returns to MainActivity.
 */
package com.example.xyyeye.other;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.MainActivity;
import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;
import com.example.xyyeye.util.MyDialognew;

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

public class Duihuanma extends AppCompatActivity {
    private Button duihuan_btn;
    private EditText duihuanma_key;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Count of server rejections, loaded from "duihuan_num" and written back after each one; any
     * value above zero blocks later attempts.
     */
    private int duihuannum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duihuanma);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        duihuanma_key=findViewById(R.id.duihuanma_key);
        duihuan_btn=findViewById(R.id.duihuan_btn);
        preferences=getSharedPreferences("eyemod",MODE_PRIVATE);
        duihuannum=preferences.getInt("duihuan_num",0);
        editor=preferences.edit();
        duihuan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyst=duihuanma_key.getText().toString().trim();
                // Checked first, so once the stored counter is above zero no login check, key
                // check or request runs.
                if(duihuannum>0){
                    Toast.makeText(Duihuanma.this,"您已兑换过一次，每个账号只有一次机会，如有问题，请联系客服",Toast.LENGTH_LONG).show();
                }else{
                    if(Myaplctn.uid<1){
                        Toast.makeText(Duihuanma.this,"未登录",Toast.LENGTH_LONG).show();
                    }else{
                        if(!isrightkey(keyst)){
                            Toast.makeText(Duihuanma.this,"兑换码失败",Toast.LENGTH_LONG).show();
                        }else{
                            OkHttpClient okHttpClient=new OkHttpClient();
                            Request.Builder builder=new Request.Builder();
                            String url="http://www.backend-host.example/public/index.php/adm/login/duihuankey";
                            builder.url(url);
                            RequestBody body=new FormBody.Builder()
                                    .add("id",String.valueOf(Myaplctn.uid))
                                    .build();
                            builder.post(body);
                            Request request=builder.build();
                            Call duihuancall=okHttpClient.newCall(request);
                            duihuancall.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                   // If e.getMessage() is null, string concatenation makes the
                                   // toast show "null" after the prefix.
                                   showonFail(e.getMessage());
                                }
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                   // string() reads the whole body on the OkHttp thread; all UI
                                   // work is then handed to showonui.
                                   String resultjson=response.body().string();
                                   showonui(resultjson);
                                }
                            });
                        }
                    }
                }
            }
        });
    }
    private void showonFail(String messg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Duihuanma.this,"联接错误："+messg,Toast.LENGTH_SHORT).show();
            }
        });

    }
    private void showonui(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    try {
                        JSONObject demoJson = new JSONObject(msg);
                        String message =  demoJson.get("msg").toString();
                        // The reply must hold "msg" and "cod"; a missing key throws JSONException,
                        // which is only logged, so the user sees nothing. A cod of 0 means
                        // rejection and any other value means success.
                        int cades=Integer.parseInt(demoJson.get("cod").toString());
                        if(cades==0){
                            // The toast uses the count before it is incremented: the first
                            // rejection shows 0 used and 6 left, then stores 1.
                            Toast.makeText(Duihuanma.this,"已经况换失败"+duihuannum+"次，还剩"+(6-duihuannum)+"次机会！",Toast.LENGTH_SHORT).show();
                            duihuannum++;
                            editor.putInt("duihuan_num",duihuannum);
                            // commit writes synchronously, so the count survives the activity
                            // being recreated, when onCreate reloads it.
                            editor.commit();
                        }else{
                            Myaplctn.vip=10;
                            // overtim must be a number string; the stored expiry is that value
                            // plus 7200 (3600*2), so a value of 1000 gives 8200.
                            long overtime =  Long.parseLong(demoJson.get("overtim").toString());
                            Log.e("111111111",String.valueOf(overtime));
                            Log.e("1111111112",String.valueOf(System.currentTimeMillis()));
                            Myaplctn.viptime=overtime+3600*2;
                            editor.putLong("viptime",Myaplctn.viptime);
                            // Both values go to the same "eyemod" file, under "viptime" and
                            // "status", matching Myaplctn.viptime and Myaplctn.vip.
                            editor.putInt("status",Myaplctn.vip);
                            editor.commit();

                            // Both buttons do the same thing: open MainActivity and finish this
                            // screen.
                            MyDialognew myDialognew=new MyDialognew(Duihuanma.this,R.style.dialog).setMsg_text("兑换成功，请在两个小时内使用").setCancel_text("取消", new MyDialognew.IOnCanceListener() {
                                @Override
                                public void onCancel(MyDialognew dialog) {
                                    Intent intent=new Intent(Duihuanma.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setConfirm_text("确定", new MyDialognew.IOnConfirmListener() {
                                @Override
                                public void onConfirm(MyDialognew dialog) {
                                    Intent intent=new Intent(Duihuanma.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });

    }
    /**
     * Accepts only a code that parses as a long and maps to a time window containing now. It
     * subtracts 1888888, integer-divides by 18, subtracts 15888888 and multiplies by 1000 to get a
     * start time in milliseconds. The code is accepted if the current time is after that start and
     * less than 86,000,000 ms (86000 seconds) later. Empty or non-numeric input fails the parse
     * and returns false.
     */
    private boolean isrightkey(String keyst){
        Long keylog;
        try {
            keylog=Long.parseLong(keyst);
        } catch (NumberFormatException e) {
            return false;
        }
        Long passtime=((keylog-1888888)/18-15888888)*1000;
        Log.e("1111111",passtime.toString());
        Log.e("1111111112",String.valueOf(System.currentTimeMillis()));
        // Both bounds are strict, so a start exactly equal to the current millisecond is rejected.
        if(System.currentTimeMillis()>passtime&&(System.currentTimeMillis()<(passtime+86000*1000))){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any menu item, including the home-as-up arrow enabled in onCreate, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
