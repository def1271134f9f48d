/*
 * First-run consent screen that records the answer in the "eyemod" preferences under "fristin".
 * Accepting stores 1 and closes the screen; declining stores 0 and keeps it open with a toast. Two
 * text views open the user agreement in Yonghuzc and the privacy page in Webviewn, which receives
 * its page through the "url" extra.
 */
package com.example.xyyeye.other;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.R;
import com.example.xyyeye.util.Webviewn;

public class Usersecret extends AppCompatActivity {
    private Button buttyes,butno;
    private TextView yohzc,yhxy;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersecret);
        buttyes=findViewById(R.id.fisrbuttyes);
        yohzc=findViewById(R.id.fisttextView1yon);
        yhxy=findViewById(R.id.fisttextView2yin);
        butno=findViewById(R.id.fisrbuttno);
        preferences=getSharedPreferences("eyemod",MODE_PRIVATE);
        editor=preferences.edit();


        yohzc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(Usersecret.this, Yonghuzc.class);
                startActivity(intent);
            }
        });
        yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Usersecret.this, Webviewn.class);
                intent.putExtra("url","http://203.0.113.10/web/yin.html");
                startActivity(intent);
            }
        });

        buttyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("fristin",1);
                // commit writes synchronously, so the flag is on disk before the activity
                // finishes.
                editor.commit();
                finish();
            }
        });
        butno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("fristin",0);
                editor.commit();
                // The screen is not finished here, so the user can still change the answer by
                // tapping accept.
                Toast.makeText(Usersecret.this,"拒绝无法开启软件",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
