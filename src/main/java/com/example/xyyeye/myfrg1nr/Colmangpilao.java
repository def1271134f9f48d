/*
 * Runs a two-step toggle chain on the activity_colmangpilao layout, looking up ids with the
 * ylwmang_ prefix. Checking the first toggle reveals an image and the second toggle, while
 * unchecking either toggle reveals its own text. Checking the second toggle shows a toast.
 */
package com.example.xyyeye.myfrg1nr;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.R;

public class Colmangpilao extends AppCompatActivity {

    private ToggleButton tglbtn01,tglbtn02;
    private TextView txt01,txt02;
    private ImageView img02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colmangpilao);

        //控件绑定
        tglbtn01 = (ToggleButton) findViewById(R.id.ylwmang_tglbtn01);
        tglbtn02 = (ToggleButton) findViewById(R.id.ylwmang_tglbtn02);

        // Both toggles use the same stateless listener type, which branches on the button id.
        tglbtn01.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn02.setOnCheckedChangeListener(new tglbtnonclk());

        txt01 = (TextView) findViewById(R.id.ylwmang_txt01);
        txt02 = (TextView) findViewById(R.id.ylwmang_txt02);

        img02 = (ImageView) findViewById(R.id.ylwmang_img02);
    }

    //Togglebutton监听器
    private class tglbtnonclk implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            int buttonId = compoundButton.getId();

            if (buttonId == R.id.ylwmang_tglbtn01) {
                // Unchecked shows this toggle's text, while checked opens the second stage.
                if (!checked) {
                    txt01.setVisibility(View.VISIBLE);
                } else {
                    img02.setVisibility(View.VISIBLE);
                    tglbtn02.setVisibility(View.VISIBLE);
                    tglbtn01.setTextOn("看不清,继续一下等级");
                }
            }  else if (buttonId == R.id.ylwmang_tglbtn02) {
                if (!checked) {
                    txt02.setVisibility(View.VISIBLE);
                } else {
                    // The second toggle is the last stage here, so checking it shows a toast and
                    // sets its checked label.
                    Toast.makeText(Colmangpilao.this, "已是最后一项了", Toast.LENGTH_LONG).show();
                    tglbtn02.setTextOn("已是最后一项了");

                }
            }
        }
    }

}
