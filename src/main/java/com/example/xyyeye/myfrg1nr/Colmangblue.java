/*
 * Steps the user through a chain of four toggle buttons on the activity_colmangblue layout.
 * Checking a toggle reveals the next image and the next toggle, and changes the checked label of
 * the toggle itself. Unchecking a toggle reveals its own text view instead. Checking the fourth
 * toggle shows a toast.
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

public class Colmangblue extends AppCompatActivity {

    private ToggleButton tglbtn01,tglbtn02,tglbtn03,tglbtn04;
    private TextView txt01,txt02,txt03,txt04;
    private ImageView img02,img03,img04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colmangblue);

        //控件绑定
        tglbtn01 = (ToggleButton) findViewById(R.id.ylwmang_tglbtn01);
        tglbtn02 = (ToggleButton) findViewById(R.id.ylwmang_tglbtn02);
        tglbtn03 = (ToggleButton) findViewById(R.id.ylwmang_tglbtn03);
        tglbtn04 = (ToggleButton) findViewById(R.id.ylwmang_tglbtn04);

        // Each toggle gets its own listener instance, but the listener holds no state and works
        // out which toggle fired from the button id.
        tglbtn01.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn02.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn03.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn04.setOnCheckedChangeListener(new tglbtnonclk());

        txt01 = (TextView) findViewById(R.id.ylwmang_txt01);
        txt02 = (TextView) findViewById(R.id.ylwmang_txt02);
        txt03 = (TextView) findViewById(R.id.ylwmang_txt03);
        txt04 = (TextView) findViewById(R.id.ylwmang_txt04);

        img02 = (ImageView) findViewById(R.id.ylwmang_img02);
        img03 = (ImageView) findViewById(R.id.ylwmang_img03);
        img04 = (ImageView) findViewById(R.id.ylwmang_img04);
    }

    //Togglebutton监听器
    private class tglbtnonclk implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            int buttonId = compoundButton.getId();

            if (buttonId == R.id.ylwmang_tglbtn01) {
                // Unchecking shows this toggle's text, and no code in this class hides it again.
                if (!checked) {
                    txt01.setVisibility(View.VISIBLE);
                } else {
                    // Checking this stage opens the next one by showing its image and toggle.
                    img02.setVisibility(View.VISIBLE);
                    tglbtn02.setVisibility(View.VISIBLE);
                    // Sets the label used when this toggle is in the checked state.
                    tglbtn01.setTextOn("看不清,继续一下等级");
                }
            } else if (buttonId == R.id.ylwmang_tglbtn02) {
                if (!checked) {
                    txt02.setVisibility(View.VISIBLE);
                } else {
                    img03.setVisibility(View.VISIBLE);
                    tglbtn03.setVisibility(View.VISIBLE);
                    tglbtn02.setTextOn("看不清,继续一下等级");
                }
            } else if (buttonId == R.id.ylwmang_tglbtn03) {
                if (!checked) {
                    txt03.setVisibility(View.VISIBLE);
                } else {
                    img04.setVisibility(View.VISIBLE);
                    tglbtn04.setVisibility(View.VISIBLE);
                    tglbtn03.setTextOn("看不清,继续一下等级");
                }
            } else if (buttonId == R.id.ylwmang_tglbtn04) {
                if (!checked) {
                    txt04.setVisibility(View.VISIBLE);
                } else {
                    // The fourth toggle has no next stage to show, so it gives feedback with a
                    // toast.
                    Toast.makeText(Colmangblue.this, "已是最后一项了", Toast.LENGTH_LONG).show();
                    tglbtn04.setTextOn("已是最后一项了");

                }
            }
        }
    }

}
