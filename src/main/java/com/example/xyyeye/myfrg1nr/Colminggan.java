/*
 * Runs a colour-sensitivity quiz on a 2×2 grid of square cells. onCreate sizes the cells, then
 * setcol paints three cells one random colour and the fourth cell a colour whose blue channel is
 * hardnum lower. setcol stores that odd cell's index in randomIndex. Each click is checked against
 * randomIndex, counted in clicknum and yes, and followed by a fresh setcol, so the board and the
 * stored index always agree. Once the scored rounds are over, each click shows a Tipsdialog whose
 * message depends on how many answers were correct.
 */
package com.example.xyyeye.myfrg1nr;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.R;
import com.example.xyyeye.other.Tipsdialog;
import com.example.xyyeye.util.Common;

import java.util.Random;

/**
* 类描述：严谨点，这个是色彩敏感检测不是色盲检测
*/
public class Colminggan extends AppCompatActivity  {
    /**
     * The blue gap between the odd cell and the others. It is also the floor for the shared
     * red/blue value, which keeps the subtraction in range.
     */
    private int hardnum=20;
    /**
     * Total clicks, including clicks that arrive after the quiz has ended.
     */
    private int clicknum=0;
    /**
     * Number of correct picks, compared with 6 once the quiz ends.
     */
    private int yes=0;
    LinearLayout upl,upr,downl,downr;
    /**
     * Odd cell index written by setcol: 0 upl, 1 upr, 2 downl, 3 downr. These values match the id
     * checks in CellClickListener.
     */
    private int randomIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colminggan);
        upl=(LinearLayout)findViewById(R.id.upl);
        upr=(LinearLayout)findViewById(R.id.upr);
        downl=(LinearLayout)findViewById(R.id.downl);
        downr=(LinearLayout)findViewById(R.id.downr);
        upl.setOnClickListener(new CellClickListener());
        upr.setOnClickListener(new CellClickListener());
        downl.setOnClickListener(new CellClickListener());
        downr.setOnClickListener(new CellClickListener());
        // The sizes are set before the first layout pass. setcol runs before any click can arrive,
        // so randomIndex already names the cell that differs.
        setdim();
        setcol();
    }
    private void setcol() {
        Random random = new Random();
        // 保证减去 hardnum 后蓝色分量不为负
        int redBlueValue = hardnum + random.nextInt(256 - hardnum);
        int greenValue = random.nextInt(256);
       // Picked again every round, so the odd cell's position does not depend on earlier rounds.
       randomIndex = random.nextInt(4);

        switch (randomIndex) {
            case 0:
                // 第一个格子应用稍有不同的颜色
                upl.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue - hardnum));
                upr.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                downl.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                downr.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                break;
            case 1:
                // 第二个格子应用稍有不同的颜色
                upl.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                upr.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue - hardnum));
                downl.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                downr.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                break;
            case 2:
                // 第三个格子应用稍有不同的颜色
                upl.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                upr.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                downl.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue - hardnum));
                downr.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                break;
            case 3:
                // 第四个格子应用稍有不同的颜色
                upl.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                upr.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                downl.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue));
                downr.setBackgroundColor(Color.rgb(redBlueValue, greenValue, redBlueValue - hardnum));
                break;
        }
    }
    private class CellClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Incremented before the test, so clicks 1 to 9 are scored. The tenth click and every
            // later one skip scoring and repainting and show the result dialog instead.
            clicknum++;
            if(clicknum<10)
            {
                switch (view.getId()) {
                    case R.id.upl:
                        if (randomIndex == 0) {
                            // 执行点击正确的逻辑
                            yes++;
                            Toast.makeText(Colminggan.this,"点击正确",Toast.LENGTH_SHORT).show();
                        } else {
                            // 显示点击错误的提示
                            Toast.makeText(Colminggan.this,"点击错误",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.upr:
                        if (randomIndex == 1) {
                            // 执行点击正确的逻辑
                            yes++;
                            Toast.makeText(Colminggan.this,"点击正确",Toast.LENGTH_SHORT).show();
                        } else {
                            // 显示点击错误的提示
                            Toast.makeText(Colminggan.this,"点击错误",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.downl:
                        if (randomIndex == 2) {
                            // 执行点击正确的逻辑
                            yes++;
                            Toast.makeText(Colminggan.this,"点击正确",Toast.LENGTH_SHORT).show();
                        } else {
                            // 显示点击错误的提示
                            Toast.makeText(Colminggan.this,"点击错误",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.downr:
                        if (randomIndex == 3) {
                            // 执行点击正确的逻辑
                            yes++;
                            Toast.makeText(Colminggan.this,"点击正确",Toast.LENGTH_SHORT).show();
                        } else {
                            // 显示点击错误的提示
                            Toast.makeText(Colminggan.this,"点击错误",Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Repaints with a new colour and a new odd cell, so the next click is judged
                // against a new randomIndex.
                setcol();
            }
            else{
                // yes is 0..9 here; 7 or more correct counts as normal. Example: 7 of 9 takes this
                // branch, while 6 of 9 gets the low-sensitivity message.
                if(yes>6){
                    // The message goes through the shared static Common.dialogcontent, written
                    // just before the Tipsdialog is built and shown, and not through the
                    // constructor.
                    Common.dialogcontent="非常好，你的颜色敏感度正常。";
                    Tipsdialog mdialog = new Tipsdialog(Colminggan.this, R.style.dialog);
                    mdialog.show();
                }
                else{
                    Common.dialogcontent="你的颜色敏感度偏低。";
                    Tipsdialog mdialog = new Tipsdialog(Colminggan.this, R.style.dialog);
                    mdialog.show();
                }

            }

        }
    }
    /**
     * Makes each cell a square half the screen width wide, so two cells fill a row. The layout
     * params are changed in place, which works because this runs in onCreate before the first
     * layout.
     */
    private void setdim() {
        upl.getLayoutParams().width = getScreenWidth(Colminggan.this)/2;
        upl.getLayoutParams().height=getScreenWidth(Colminggan.this)/2;
        upr.getLayoutParams().width = getScreenWidth(Colminggan.this)/2;
        upr.getLayoutParams().height=getScreenWidth(Colminggan.this)/2;
        downl.getLayoutParams().width = getScreenWidth(Colminggan.this)/2;
        downl.getLayoutParams().height=getScreenWidth(Colminggan.this)/2;
        downr.getLayoutParams().width = getScreenWidth(Colminggan.this)/2;
        downr.getLayoutParams().height=getScreenWidth(Colminggan.this)/2;
    }
    /**
     * Returns the default display's width in pixels, read from freshly filled DisplayMetrics on
     * every call.
     */
    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // 获得屏幕宽度
        return outMetrics.widthPixels;
    }
}
