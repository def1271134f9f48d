/*
 * Shows the installed version and fetches the latest version info as JSON with an asynchronous
 * OkHttp GET. The response arrives on an OkHttp worker thread, so it is parsed and shown on the UI
 * thread, which also fills version and downloadUrl. The update button compares the two version
 * strings and opens Webviewcommn on the download URL only when the server's version is higher.
 * Until a response has been applied, the button just asks the user to wait.
 */
package com.example.xyyeye.myfrg5nr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.Myfrg5;
import com.example.xyyeye.R;
import com.example.xyyeye.util.Webviewcommn;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Updataap extends AppCompatActivity {
    private TextView nowapp,newapp,up_btn,con_tv;
    private String version,nowversion,downloadUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updataap);
        nowapp=(TextView)findViewById(R.id.nowapp);
        newapp=(TextView)findViewById(R.id.newapp);
        up_btn=(TextView)findViewById(R.id.upapp_btn);
        con_tv=(TextView)findViewById(R.id.context_tv);
        nowversion= Myfrg5.getLocalVersionName(Updataap.this);
        nowapp.setText("  当前版本："+ nowversion);
        appnew();
        up_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both stay null until a response parses, and a network failure leaves them null.
                if(version!=null&&downloadUrl!=null){
                    // Versions are compared part by part as numbers, so "1.10" is above "1.9" and
                    // "1.0.1" above "1.0"; a missing part counts as 0.
                    String[] newparts=version.split("\\."),nowparts=nowversion.split("\\.");
                    int cmp=0;
                    // For example, "2.1" against "2.0.5": part 0 gives 2 vs 2, part 1 gives 1 vs
                    // 0, so cmp is 1 and the loop stops. A non-numeric part such as "1.0b" makes
                    // parseInt throw NumberFormatException inside this click handler.
                    for(int k=0;cmp==0&&k<Math.max(newparts.length,nowparts.length);k++){
                        cmp=Integer.compare(k<newparts.length?Integer.parseInt(newparts[k]):0,k<nowparts.length?Integer.parseInt(nowparts[k]):0);
                    }
                    // Only a strictly higher server version leads to the download page; equal or
                    // lower counts as already up to date.
                    if(cmp>0){
                        Toast.makeText(Updataap.this,"是最新版本，马上更新",Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(Updataap.this, Webviewcommn.class);
                        intent.putExtra("url",downloadUrl);
                        startActivity(intent);
                    } else{
                        Toast.makeText(Updataap.this,"已经是最新版本，无需更新",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(Updataap.this,"稍等网络更新",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    private void appnew(){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url("https://www.app-server.example/public/index.php/adm/manager/version").get().build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showerronui(e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on the worker thread; parsing and UI updates are
                // then handed to applyVersionInfo.
                String messg=response.body().string();
                applyVersionInfo(messg);
            }
        });
    }
    private void applyVersionInfo(final String messg){
        // Views and toasts may only be touched from the UI thread, and this method is called from
        // the OkHttp callback thread.
        Updataap.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject object;
                try {
                    // Expects keys "htm" (download URL), "version" and "context" (update notes); a
                    // missing key throws JSONException, leaves the fields as they were and is shown.
                    object = new JSONObject(messg);
                    downloadUrl = object.get("htm").toString();
                    // If "htm" is present but "version" is missing, downloadUrl is already
                    // assigned here while version stays null, so the button keeps showing the wait
                    // toast.
                    version = object.get("version").toString();
                    String content=object.get("context").toString();
                    con_tv.setText("更新内容："+content);
                    newapp.setText("最新版本："+version);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Updataap.this,"联接错误："+e.getMessage(),Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * The failure path for the request; the toast has to be posted to the UI thread for the same
     * reason as in applyVersionInfo.
     */
    private void showerronui(final String messg){
        Updataap.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Updataap.this,"联接错误："+messg,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
