/*
 * Runs a tumbling-E vision test: each direction-button press is scored against a randomly chosen
 * orientation of the E image, and then a new orientation is drawn. The field shlzhi indexes both
 * shlzhitv (the acuity label) and imgSize (the image side in pixels), so label and size always
 * change together. Two side buttons step the level by hand, and every third direction press steps
 * it up when enough recent answers were right. Correct and wrong totals are shown on screen, and
 * each answer plays a sound from a SoundPool that is loaded at start and released on destroy.
 */
package com.example.xyyeye.myfrg1nr;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.R;

import java.util.Random;

public class Shilijiance extends AppCompatActivity {
    private ImageView ezitv;
    private TextView zhitext;
    private TextView yeszhi;
    private TextView wrongzhi;
    private ImageButton zhyleft;
    private ImageButton zhyright;
    private ImageButton upbtn;
    private ImageButton downbtn;
    private ImageButton leftbtn;
    private ImageButton rightbtn;
    /**
     * Index shared by shlzhitv and imgSize; starting at 3 shows the label "0.5" with a 190-pixel
     * image, and setshilizhi keeps it within 0 to 9.
     */
    private int shlzhi = 3;
    private int direction;//0up , 1down ,2left ,3right
    /**
     * Running count of direction presses; it is never reset, so automatic step-ups fall on presses
     * 3, 6, 9 and so on.
     */
    private int djcishu = 0;
    private int yesScore;
    private int wrongScore;
    private int soundYesID;
    private int soundWrongID;
    private SoundPool soundPool;
    /**
     * Correct answers since the last reset; the side buttons and each third press set it back to
     * 0.
     */
    private int isnext = 0;
    private Random rdm;
    private String[] shlzhitv = {"0.1","0.2","0.3","0.5","0.6","0.8","1.0","1.2","1.5","2.0"};//0.1 ,0.2,0.3,0.5,0.6,0.8,1.0,1.2,1.5,2.0
    /**
     * Parallel to shlzhitv: a higher index means a higher acuity label and a smaller image, from
     * 500 pixels at "0.1" down to 10 pixels at "2.0".
     */
    private int[] imgSize = {500,350,260,190,130,80,50,30,20,10};//图片大小对应的PXsize
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shilijiance);
        // The views must be bound before changedirection and setimgdimn use ezitv, and rdm must
        // exist before changedirection draws from it.
        intid();
        rdm = new Random();
        changedirection();
        setimgdimn(imgSize[shlzhi]);
        // screenBrightness runs from 0 to 1, so 200/255 gives about 0.78, which the toast rounds
        // to 80%; only this window is affected.
        setLight(this,200);
        Toast.makeText(this, "亮度暂设置为80%", Toast.LENGTH_LONG).show();
        initSound();

    }
    private void intid()
    {
        ezitv = findViewById(R.id.sljcimbtn_ezitv);

        zhitext = findViewById(R.id.sljctx_zhitv);
        yeszhi = findViewById(R.id.sljctx_yesz);
        wrongzhi = findViewById(R.id.sljctx_wrongz);

        zhyright = findViewById(R.id.sljcimbtn_zhyright);
        zhyleft =  findViewById(R.id.sljcimbtn_zhyleft);
        zhyleft.setOnClickListener(new imgzhyonclick());
        zhyright.setOnClickListener(new imgzhyonclick());

        upbtn = findViewById(R.id.sljcimbtn_up);
        downbtn = findViewById(R.id.sljcimbtn_down);
        leftbtn = findViewById(R.id.sljcimbtn_left);
        rightbtn = findViewById(R.id.sljcimbtn_right);
        upbtn.setOnClickListener(new imgonclick());
        downbtn.setOnClickListener(new imgonclick());
        leftbtn.setOnClickListener(new imgonclick());
        rightbtn.setOnClickListener(new imgonclick());
    }
    /**
     * Clamps out-of-range values to 0 or 9 and shows a toast; an in-range argument is not stored,
     * because both callers change shlzhi before passing it. Example: at index 9 a right-side press
     * makes shlzhi 10, which is clamped back to 9.
     */
    private void setshilizhi(int shilizhi)
    {
        if(shilizhi<0){
            this.shlzhi = 0;
            Toast.makeText(this, shlzhitv[this.shlzhi]+"已经是最大视标", Toast.LENGTH_LONG).show();
        }
        else if(shilizhi>9){
            this.shlzhi = 9;
            Toast.makeText(this, shlzhitv[this.shlzhi]+"已经是最小视标", Toast.LENGTH_LONG).show();
        }
        setimgdimn(this.imgSize[this.shlzhi]);
        zhitext.setText(shlzhitv[this.shlzhi]);
    }
    private void setimgdimn(int wh)
    {
        // LayoutParams sizes are raw pixels, so the values in imgSize are not scaled by screen
        // density.
        ViewGroup.LayoutParams mr = ezitv.getLayoutParams();
        mr.height = wh;
        mr.width = wh;
        ezitv.setLayoutParams(mr);
    }
    private void changedirection() {
        // nextInt(4) yields 0 to 3, which matches the four cases below, so every draw sets an
        // image.
        int rad = rdm.nextInt(4);
        this.direction = rad;
        switch (rad) {
            case 0:
                ezitv.setImageResource(R.mipmap.e_u);
                break;
            case 1:
                ezitv.setImageResource(R.mipmap.e_d);
                break;
            case 2:
                ezitv.setImageResource(R.mipmap.e_l);
                break;
            case 3:
                ezitv.setImageResource(R.mipmap.e_r);
                break;
        }
    }
    private class imgzhyonclick implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if(vid == R.id.sljcimbtn_zhyright){
                // Right moves to a smaller image and a higher label, and left moves back. Clearing
                // isnext means the next automatic step needs fresh correct answers, while djcishu
                // keeps counting.
                shlzhi++;
                setshilizhi(shlzhi);
                isnext = 0;
            }
            else if(vid == R.id.sljcimbtn_zhyleft) {
                shlzhi--;
                setshilizhi(shlzhi);
                isnext = 0;
            }

        }
    }
    private class imgonclick implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            djcishu ++;
            // This check runs before the current press is scored. Example: presses 1 and 2 are
            // correct, so isnext is 2; on press 3 the level goes up and isnext drops to 0, and
            // press 3 then counts toward the next window.
            if(djcishu % 3 == 0 && djcishu!=0){
                if(isnext > 1)
                {
                    shlzhi++;
                    // Going past the last index shows the best-result toast first, and then
                    // setshilizhi clamps shlzhi back to 9.
                    if(shlzhi == imgSize.length){
                        Toast.makeText(Shilijiance.this, "您的最佳视力是2.0", Toast.LENGTH_LONG).show();
                    }
                    setshilizhi(shlzhi);
                }
                isnext = 0;
            }

            int vid = v.getId();
            if(vid == R.id.sljcimbtn_up){
                if(direction == 0) {
                    yesScore++;
                    yeszhi.setText(String.valueOf(yesScore));
                    isnext++;
                    playSound(soundYesID);
                }
                else {
                    wrongScore++;
                    wrongzhi.setText(String.valueOf(wrongScore));
                    playSound(soundWrongID);
                }
            }
            else if(vid == R.id.sljcimbtn_down){
                if(direction == 1) {
                    yesScore++;
                    yeszhi.setText(String.valueOf(yesScore));
                    isnext++;
                    playSound(soundYesID);
                }
                else {
                    wrongScore++;
                    wrongzhi.setText(String.valueOf(wrongScore));
                    playSound(soundWrongID);
                }
            }
            else if(vid == R.id.sljcimbtn_left){
                if(direction == 2) {
                    yesScore++;
                    yeszhi.setText(String.valueOf(yesScore));
                    isnext++;
                    playSound(soundYesID);
                }
                else {
                    wrongScore++;
                    wrongzhi.setText(String.valueOf(wrongScore));
                    playSound(soundWrongID);
                }
            }
            else if(vid == R.id.sljcimbtn_right){
                if(direction == 3) {
                    yesScore++;
                    yeszhi.setText(String.valueOf(yesScore));
                    isnext++;
                    playSound(soundYesID);
                }
                else {
                    wrongScore++;
                    wrongzhi.setText(String.valueOf(wrongScore));
                    playSound(soundWrongID);
                }
            }
            // A new orientation is drawn after every press, right or wrong, and it may repeat the
            // previous one.
            changedirection();
        }
    }
    private void setLight(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }
    private void initSound(){
        SoundPool.Builder builder=new SoundPool.Builder();
        soundPool=builder.build();
        soundYesID = soundPool.load(this, R.raw.yes, 1);
        soundWrongID = soundPool.load(this, R.raw.wrong, 1);
    }
    private void playSound(int soundID){
        // Left volume 0.1, right volume 0.5, priority 0, no loop, normal rate.
        soundPool.play(soundID, 0.1f, 0.5f, 0, 0, 1f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }
}
