/*
 * Lets a signed-in user set a new password. onCreate shows the account number and name from
 * Myaplctn. The button handler validates the two fields, then posts the user id and new password
 * as a form. OkHttp runs the request asynchronously, and its failure and response callbacks pass
 * their text to showerronui or showonui, which update a toast and res_tv on the UI thread.
 */
package com.example.xyyeye;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Changepwd extends AppCompatActivity {
    private TextView name;
    private TextView res_tv;
    private TextView pwd1;
    private TextView pwd2;
    /**
     * Confirmed password from the latest button click; showonui reads it when the reply arrives,
     * so a second click before that replaces it.
     */
    private String pwd2t;
    private Button changepsw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        name=findViewById(R.id.name_text);
        res_tv=findViewById(R.id.res_tv);
        pwd1=findViewById(R.id.password1);
        pwd2=findViewById(R.id.newpassword2);
        changepsw=findViewById(R.id.updatebtn);
        // The account line is filled only when Myaplctn.uid is positive; ids above 9000 are shown
        // as (uid-9000)/2+9000 with integer division, so 9010 and 9011 both show as 9005.
        if (Myaplctn.uid>0){
            if (Myaplctn.uid>9000){
                int uid0=(Myaplctn.uid-9000)/2+9000;
                name.setText("账号："+uid0+": "+Myaplctn.username);
            }else {
                name.setText("账号："+Myaplctn.uid+":"+Myaplctn.username);
            }
        }
        changepsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login check comes first, then empty password, empty confirmation and
                // mismatch in that order, each stopping at the first problem found.
                if (Myaplctn.uid<1){
                    Toast.makeText(Changepwd.this, "您还没有登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both inputs are trimmed, so surrounding spaces are neither compared nor sent.
                String pd1= pwd1.getText().toString().trim();
                pwd2t=pwd2.getText().toString().trim();
                if (TextUtils.isEmpty(pd1)){
                    Toast.makeText(Changepwd.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }else if (TextUtils.isEmpty(pwd2t)){
                    Toast.makeText(Changepwd.this, "请输入有确认密码", Toast.LENGTH_SHORT).show();
                    return;
                }else if (!pd1.equals(pwd2t)){
                    Toast.makeText(Changepwd.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                OkHttpClient client= new OkHttpClient();
                Request.Builder builder= new Request.Builder();
                String url=" https://203.0.113.10/public/index.php/"+
                        "adm/login/changepwd";
                builder.url(url);
                // The form carries the user id as text under iid and the trimmed confirmed
                // password under newpassword.
                builder.post(new FormBody.Builder()
                        .add("iid",String.valueOf(Myaplctn.uid))
                        .add("newpassword",pwd2t)
                        .build());
                // enqueue returns at once; OkHttp calls onFailure or onResponse on a background
                // thread, which is why both handlers go through runOnUiThread before touching
                // views.
                client.newCall(builder.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showerronui(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res=response.body().string();
                       showonui(res);
                    }
                });
            }
        });
    }
    private void showerronui(final String messg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Changepwd.this, "联接错误："+messg, Toast.LENGTH_SHORT).show();
                res_tv.setText("联接错误："+messg);
            }
        });
    }
    private void showonui(final String messg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply must be a JSON object with cod and msg; cod equal to 1 means
                    // success and any other value shows msg as a failure. A body that is not JSON
                    // or lacks either key raises JSONException, which is shown with its text in
                    // the catch branch.
                    JSONObject jsonobj=new JSONObject(messg);
                    int cod= Integer.parseInt(jsonobj.get("cod").toString());
                    String msg= jsonobj.get("msg").toString();
                    if (cod!=1){
                        Toast.makeText(Changepwd.this, "失败："+msg, Toast.LENGTH_SHORT).show();
                        res_tv.setText("失败："+msg);
                    }else{
                        Toast.makeText(Changepwd.this, "修改成功："+msg, Toast.LENGTH_SHORT).show();
                        res_tv.setText("修改成功："+msg+"新密码是："+pwd2t);
                    }
                } catch (JSONException e) {
                    Toast.makeText(Changepwd.this, "解析失败,请重试或联系客服"+e, Toast.LENGTH_SHORT).show();
                    res_tv.setText("解析失败,请重试或联系客服"+e);
                }
            }
        });
     }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
