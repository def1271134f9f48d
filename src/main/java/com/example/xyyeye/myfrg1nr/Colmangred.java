/*
 * Runs a four-level red colour-blindness test screen built from toggle buttons, labels and images.
 * onCreate binds the views from the layout and gives each toggle a listener that tells the buttons
 * apart by view id. Checking a level's toggle reveals the next level's image and toggle, so the
 * test walks forward from level 1 to level 4. Unchecking a level's toggle reveals that level's
 * label. Level 4 has no next step, so checking it only shows a toast.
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

/**
* 类描述：红色盲的界面逻辑
*/
public class Colmangred extends AppCompatActivity {
    private ToggleButton tglbtn01,tglbtn02,tglbtn03,tglbtn04;
    private TextView txt01,txt02,txt03,txt04;
    /**
     * Images start at 02 because each image is revealed by the toggle of the level before it.
     */
    private ImageView img02,img03,img04;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colmangred);
        tglbtn01 = (ToggleButton)findViewById(R.id.redmang_tglbtn01);
        tglbtn02 = (ToggleButton)findViewById(R.id.redmang_tglbtn02);
        tglbtn03 = (ToggleButton)findViewById(R.id.redmang_tglbtn03);
        tglbtn04 = (ToggleButton)findViewById(R.id.redmang_tglbtn04);
        // Each button gets a fresh listener object, but the listeners keep no state of their own,
        // so sharing one instance would behave the same.
        tglbtn01.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn02.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn03.setOnCheckedChangeListener(new tglbtnonclk());
        tglbtn04.setOnCheckedChangeListener(new tglbtnonclk());
        txt01 = (TextView)findViewById(R.id.redmang_txt01);
        txt02 = (TextView)findViewById(R.id.redmang_txt02);
        txt03 = (TextView)findViewById(R.id.redmang_txt03);
        txt04 = (TextView)findViewById(R.id.redmang_txt04);
        img02 = (ImageView)findViewById(R.id.redmang_img02);
        img03 = (ImageView)findViewById(R.id.redmang_img03);
        img04 = (ImageView)findViewById(R.id.redmang_img04);
    }
    /**
     * A non-static inner class, so it can reach the activity's view fields. Those fields must
     * already be bound when it runs; onCreate binds them before any user input can arrive.
     */
    private class tglbtnonclk implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonview, boolean ischecked) {
            switch (buttonview.getId() ){
                case R.id.redmang_tglbtn01:
                    // onCheckedChanged fires only on a real state change, so this branch runs
                    // whenever the toggle goes to unchecked.
                    if(ischecked==false)
                    {
                        txt01.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Unlocks level 2 and replaces the text this button shows in its checked
                        // state.
                        img02.setVisibility(View.VISIBLE);
                        tglbtn02.setVisibility(View.VISIBLE);
                        tglbtn01.setTextOn("看不清,继续一下等级");
                    }
                    break;
                case R.id.redmang_tglbtn02:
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
                case R.id.redmang_tglbtn03:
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
                case R.id.redmang_tglbtn04:
                  // Last level: there is no further image or toggle to reveal, so the checked
                  // state only shows a long toast and sets the checked-state text.
                  if(ischecked==false)
                  {
                      txt04.setVisibility(View.VISIBLE);
                  }
                  else
                  {
                      Toast.makeText(Colmangred.this,"已是最后一项了",Toast.LENGTH_LONG).show();
                      tglbtn04.setTextOn("已是最后一项了");
                  }
                    break;
            }
        }
    }
}
