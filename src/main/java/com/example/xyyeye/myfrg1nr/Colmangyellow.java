/*
 * Runs the same four-level toggle walk for the yellow colour-blindness test, using the ylwmang
 * views and the activity_colmangyellow layout. Every toggle shares one listener class that
 * switches on the view id. A checked toggle unlocks the next level's image and toggle. An
 * unchecked toggle shows its own level's label. The fourth level ends the chain with a long toast.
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

public class Colmangyellow extends AppCompatActivity  {
    private ToggleButton tglbtn01,tglbtn02,tglbtn03,tglbtn04;
    private TextView txt01,txt02,txt03,txt04;
    /**
     * Numbered from 02 because level n's toggle reveals image n+1; level 1's picture is never
     * changed by this code.
     */
    private ImageView img02,img03,img04;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colmangyellow);
        tglbtn01 = (ToggleButton)findViewById(R.id.ylwmang_tglbtn01);
        tglbtn02 = (ToggleButton)findViewById(R.id.ylwmang_tglbtn02);
        tglbtn03 = (ToggleButton)findViewById(R.id.ylwmang_tglbtn03);
        tglbtn04 = (ToggleButton)findViewById(R.id.ylwmang_tglbtn04);
        // Four listener instances of the same stateless class. The one that handles an event is
        // picked by id inside onCheckedChanged, not by which instance received it.
        tglbtn01.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn02.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn03.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn04.setOnCheckedChangeListener(new tglbtnonclk());
        txt01 = (TextView)findViewById(R.id.ylwmang_txt01);
        txt02 = (TextView)findViewById(R.id.ylwmang_txt02);
        txt03 = (TextView)findViewById(R.id.ylwmang_txt03);
        txt04 = (TextView)findViewById(R.id.ylwmang_txt04);
        img02 = (ImageView)findViewById(R.id.ylwmang_img02);
        img03 = (ImageView)findViewById(R.id.ylwmang_img03);
        img04 = (ImageView)findViewById(R.id.ylwmang_img04);
    }
    /**
     * Reads and writes the outer activity's fields, so it only works after onCreate has finished
     * binding the views.
     */
    private class tglbtnonclk implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonview, boolean ischecked) {
            switch (buttonview.getId() ){
                case R.id.ylwmang_tglbtn01:
                    // The unchecked state of toggle n always reveals label n; the checked state
                    // reveals the next level instead.
                    if(ischecked==false)
                    {
                        txt01.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Reveals level 2's image and toggle, and changes the checked-state text
                        // of the button just pressed.
                        img02.setVisibility(View.VISIBLE);
                        tglbtn02.setVisibility(View.VISIBLE);
                        tglbtn01.setTextOn("看不清,继续一下等级");
                    }
                    break;
                case R.id.ylwmang_tglbtn02:
                    if(ischecked==false)
                    {
                        txt02.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        img03.setVisibility(View.VISIBLE);
                        tglbtn03.setVisibility(View.VISIBLE);
                        tglbtn02.setTextOn("看不清,继续一下等级");
                    }
                    break;
                case R.id.ylwmang_tglbtn03:
                    if(ischecked==false)
                    {
                        txt03.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        img04.setVisibility(View.VISIBLE);
                        tglbtn04.setVisibility(View.VISIBLE);
                        tglbtn03.setTextOn("看不清,继续一下等级");
                    }
                    break;
                case R.id.ylwmang_tglbtn04:
                    // Toggle 4 has no next level. Checking it shows a long toast and sets its
                    // checked-state text, and unchecking it shows label 4.
                    if(ischecked==false)
                    {
                        txt04.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Toast.makeText(Colmangyellow.this,"已是最后一项了",Toast.LENGTH_LONG).show();
                        tglbtn04.setTextOn("已是最后一项了");
                    }
                    break;
            }
        }
    }

}
