package com.example.xyyeye.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;

import java.util.Random;

public class Eevrydaytipdlg extends Dialog {
    private TextView tip_content;
    private TextView next_btn,tip_title;
    private Button iknow;
    private String[] rollwenzi;
    public Eevrydaytipdlg(@NonNull Context context) {
        super(context);
    }

    public Eevrydaytipdlg(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.activity_eevrydaytipdlg);
        Display display=getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        Point size=new Point();
        display.getSize(size);
        // Only the width is set, so the height keeps the layout's value; a 1080-pixel-wide display
        // gives 864.
        lp.width=(int) (size.x*0.8);
        getWindow().setAttributes(lp);
        tip_content=findViewById(R.id.tip_content);
        tip_title=findViewById(R.id.tip_title);
        next_btn=findViewById(R.id.next_btn);
        rollwenzi=super.getContext().getResources().getStringArray(R.array.tipswenzi);
        // Without a stored username the title keeps the layout's text.
        if(Myaplctn.username!=null){
            tip_title.setText("欢迎回来: "+Myaplctn.username+" 小朋友");
        }
        nextwenzi();
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextwenzi();
            }
        });
        iknow=findViewById(R.id.iknow_btn);
        iknow.setOnClickListener((View v)->{
            dismiss();
        });
    }
    private void nextwenzi(){
        // Each pick is independent, so the same tip can appear twice in a row. The array must not
        // be empty, or nextInt throws IllegalArgumentException.
        Random random=new Random();
        int wenziindex=random.nextInt(rollwenzi.length);
        tip_content.setText(rollwenzi[wenziindex]);
    }
}
