/*
 * Runs the same four-step toggle chain as the blue version, using the activity_colmanggrn layout
 * and ids with the grnmang_ prefix. Checking a toggle shows the next image and the next toggle,
 * and unchecking one shows its own text. The final toggle shows a toast when checked.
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

public class Colmanggrn extends AppCompatActivity {

    private ToggleButton tglbtn01,tglbtn02,tglbtn03,tglbtn04;
    private TextView txt01,txt02,txt03,txt04;
    private ImageView img02,img03,img04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colmanggrn);

        //控件绑定
        tglbtn01 = (ToggleButton) findViewById(R.id.grnmang_tglbtn01);
        tglbtn02 = (ToggleButton) findViewById(R.id.grnmang_tglbtn02);
        tglbtn03 = (ToggleButton) findViewById(R.id.grnmang_tglbtn03);
        tglbtn04 = (ToggleButton) findViewById(R.id.grnmang_tglbtn04);

        // A stateless listener is shared by behaviour across all four toggles, and it dispatches
        // on the id of the button that changed.
        tglbtn01.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn02.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn03.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn04.setOnCheckedChangeListener(new tglbtnonclk());

        // The text and image fields are assigned after the listeners are set, but before any user
        // action can fire them.
        txt01 = (TextView) findViewById(R.id.grnmang_txt01);
        txt02 = (TextView) findViewById(R.id.grnmang_txt02);
        txt03 = (TextView) findViewById(R.id.grnmang_txt03);
        txt04 = (TextView) findViewById(R.id.grnmang_txt04);

        img02 = (ImageView) findViewById(R.id.grnmang_img02);
        img03 = (ImageView) findViewById(R.id.grnmang_img03);
        img04 = (ImageView) findViewById(R.id.grnmang_img04);
    }

    //Togglebutton监听器
    private class tglbtnonclk implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            int buttonId = compoundButton.getId();

            if (buttonId == R.id.grnmang_tglbtn01) {
                // Unchecked shows this stage's text, while checked advances to the next stage.
                if (!checked) {
                    txt01.setVisibility(View.VISIBLE);
                } else {
                    img02.setVisibility(View.VISIBLE);
                    tglbtn02.setVisibility(View.VISIBLE);
                    // Changes only the checked-state label of this toggle.
                    tglbtn01.setTextOn("看不清,继续一下等级");
                }
            } else if (buttonId == R.id.grnmang_tglbtn02) {
                if (!checked) {
                    txt02.setVisibility(View.VISIBLE);
                } else {
                    img03.setVisibility(View.VISIBLE);
                    tglbtn03.setVisibility(View.VISIBLE);
                    tglbtn02.setTextOn("看不清,继续一下等级");
                }
            } else if (buttonId == R.id.grnmang_tglbtn03) {
                if (!checked) {
                    txt03.setVisibility(View.VISIBLE);
                } else {
                    img04.setVisibility(View.VISIBLE);
                    tglbtn04.setVisibility(View.VISIBLE);
                    tglbtn03.setTextOn("看不清,继续一下等级");
                }
            } else if (buttonId == R.id.grnmang_tglbtn04) {
                if (!checked) {
                    txt04.setVisibility(View.VISIBLE);
                } else {
                    // Checked on the last stage shows a long toast, because there is no further
                    // toggle to reveal.
                    Toast.makeText(Colmanggrn.this, "已是最后一项了", Toast.LENGTH_LONG).show();
                    tglbtn04.setTextOn("已是最后一项了");
                }
            }
        }
    }

}
