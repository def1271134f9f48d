/*
 * Asks the user to confirm deleting their account and, on confirmation, posts the user id to a
 * remote service with OkHttp. The header shows an avatar and permission text chosen from
 * Myaplctn.vip, plus the name from Myaplctn.username. The reply arrives on an OkHttp background
 * thread, so showonui and showerronui switch to the UI thread before they parse it or show toasts.
 * Any reply whose stu is not 9 or 5 counts as success: uid becomes -2, the "eyemod" preferences
 * are cleared, and the process ends.
 */
package com.example.xyyeye.myfrg5nr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Canceluser extends AppCompatActivity {
    private ImageView logo;
    private TextView name;
    private TextView statu;
    private Button no;
    private Button yes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canceluser);

        inithead();

        no = findViewById(R.id.exitcancel_btn);
        yes = findViewById(R.id.yescancel_btn);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid is set to -2 after a successful deletion; in that state this button ends the
                // whole process instead of only closing this screen.
                if(Myaplctn.uid == -2)
                    System.exit(0);
                Canceluser.this.finish();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNormalDialog();
            }
        });
    }
    private void inithead(){
        logo = findViewById(R.id.file_headimg);
        name = findViewById(R.id.file_usernuame);
        statu = findViewById(R.id.logo_status);
        // A vip of -1 leaves the layout's default header untouched. Values 0 to 3 pick the
        // matching avatar and text, and any other value sets only the name.
        if(Myaplctn.vip != -1) {
            if (Myaplctn.vip == 0) {
                logo.setImageResource(R.mipmap.head0);
                statu.setText("当前权限：普通用户");
            } else if (Myaplctn.vip == 1) {
                logo.setImageResource(R.mipmap.head1);
                statu.setText("当前权限：vip" +Myaplctn.vip);
            } else if (Myaplctn.vip == 2) {
                logo.setImageResource(R.mipmap.head2);
                statu.setText("当前权限：vip" +Myaplctn.vip);
            } else if (Myaplctn.vip == 3) {
                logo.setImageResource(R.mipmap.head3);
                statu.setText("当前权限：vip" +Myaplctn.vip);
            }
            name.setText(Myaplctn.username);
        }
    }
    private void showonui(final String messg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jasons =new JSONObject(messg);
                    String msg = jasons.get("msg").toString();
                    // stu is read through its string form, so both a JSON number and a numeric
                    // string parse.
                    int stu = Integer.parseInt(jasons.get("stu").toString());
                    // Only codes 9 and 5 are treated as failure; any other code is taken as a
                    // completed deletion.
                    if(stu == 9 || stu == 5){
                        Toast.makeText(Canceluser.this,"失败："+msg,Toast.LENGTH_SHORT).show();
                    }else {
                        Myaplctn.uid = -2;
                        Toast.makeText(Canceluser.this,msg,Toast.LENGTH_SHORT).show();
                        SharedPreferences localdate = getSharedPreferences("eyemod", MODE_PRIVATE);
                        if(localdate!=null) {
                            SharedPreferences.Editor editor = localdate.edit();
                            // commit writes synchronously, so the cleared preferences are saved
                            // before System.exit stops the process.
                            editor.clear().commit();
                        }
                        System.exit(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Canceluser.this,"失败："+e.getMessage(),Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    private void showerronui(final String messg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                    Toast.makeText(Canceluser.this,"联接错误："+messg,Toast.LENGTH_SHORT).show();
            }
        });
    }
    private  void   showNormalDialog(){
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("温馨提示");
        normalDialog.setMessage("再次友情提醒您请谨慎此操作，此操作将永久删除您的所有信息，且无法恢复！！！");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a positive uid is sent; 0, -2 or any other non-positive value shows
                        // the not-logged-in toast and makes no request.
                        if(Myaplctn.uid>0){
                            OkHttpClient okHttpClient = new OkHttpClient();
                            Request.Builder requestBuilder = new Request.Builder();
                            requestBuilder.url("https://www.service.example/public/index.php/adm/login/canceluser");
                            FormBody.Builder formBuilder= new FormBody.Builder();
                            formBuilder.add("iid", String.valueOf(Myaplctn.uid));
                            requestBuilder.post(formBuilder.build());
                            Call call = okHttpClient.newCall(requestBuilder.build());
                            // enqueue returns at once, and the callbacks run later off the UI
                            // thread, which is why they pass results to showerronui and showonui.
                            call.enqueue(new Callback() {

                                @Override
                                public void onFailure(Call call, IOException e) {
                                    showerronui(e.getMessage());
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    showonui(response.body().string());
                                }
                            });
                        }
                        else
                            Toast.makeText(Canceluser.this,"您还未登录",Toast.LENGTH_SHORT).show();
                    }
                });
        // A null listener makes the cancel button only dismiss the dialog.
        normalDialog.setNegativeButton("取消",null);
        normalDialog.show();
    }
}
