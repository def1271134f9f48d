/*
 * Counts an entered number down once per second. Each start schedules a one-shot TimerTask that
 * decrements i and posts the new value to a main-thread Handler. The Handler shows the value and,
 * while timer is set, schedules the next tick. The countdown ends when i reaches 0 or stopTime
 * clears timer.
 */
package com.example.xyyeye.myfrg5nr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.R;

import java.util.Timer;
import java.util.TimerTask;

public class Lasttime extends AppCompatActivity {

    private EditText inputet;
    private Button getTime;
    private Button startTime;
    private Button stopTime;
    private TextView time;

    private int i = 0;
    private Timer timer = null;//定时器
    private TimerTask task=null;//任务

    /**
     * The Handler is created on the main thread, so handleMessage runs there and can update the
     * TextView.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            time.setText( "" + msg.arg1);
            // A tick that was already queued when stop was pressed only shows its value.
            if (timer != null) {
                startTime();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lasttime);

        initView();

    }

    private void initView() {
        inputet = (EditText) findViewById(R.id.input);
        getTime = (Button) findViewById(R.id.get);
        startTime = (Button) findViewById(R.id.starttime);
        stopTime = (Button) findViewById(R.id.stoptime);
        time = (TextView) findViewById(R.id.time);


        getTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //        点击获取时间按钮则显示输入框的内容
                time.setText(inputet.getText().toString());
                try {
                    // Non-numeric input is only logged and leaves i unchanged, even though the
                    // typed text is still shown.
                    i = Integer.parseInt(inputet.getText().toString());  //将输入框中的内容赋值给倒计时的i
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTime();
            }
        });
        stopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTime();
            }
        });
    }



    //  一秒后减少一次计数，由Handler再次启动；先停掉上一个定时器，只留一条计时链
    public void startTime(){
        stopTime();
        timer=new Timer();
        task=new TimerTask() {
            @Override
            public void run() {
                // At 0 nothing is posted, so the chain stops. Example: from 3 the screen shows 2,
                // 1 and 0, and the fourth tick sends nothing.
                if (i>0){
                    i--;
                    Message message=mHandler.obtainMessage();
                    message.arg1=i;
                    mHandler.sendMessage(message);
                }
            }
        };
        // No period is given, so the task runs once; the next tick comes only from the Handler
        // calling startTime.
        timer.schedule(task,1000);
    }

    //停止计时
    public void stopTime(){
        if (timer != null) {
            timer.cancel();
            // A null timer is what stops the Handler from scheduling another tick.
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending tick so that none fires after the screen is gone.
        stopTime();
    }
}
