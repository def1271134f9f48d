/*
 * Shows a dialog for two training options, background colour index and speed, stored in the
 * "trainset" preferences. The constructor sizes the window, loads the saved values, checks the
 * matching radio buttons, and then wires the groups, which change only the in-memory fields.
 * Confirm writes both fields back and closes the dialog, while cancel closes it and drops any
 * changes.
 */
package com.example.xyyeye.myfrg5nr;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.xyyeye.R;

public class TrainSet extends Dialog {
    private Button cancel_btn;
    private Button comfirm_btn;
    private SharedPreferences train_preferences;
    private SharedPreferences.Editor train_editor;
    RadioGroup myradioGroup_bgc,myradioGroup_bgs;
    /**
     * The colour index runs from 6 to 9 for buttons bgc0 to bgc3; speed is one of 200, 300 or 398.
     */
    private int bgColorIndex,bgSpeed;//6~9对应四种颜色
    public TrainSet(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.activity_train_set);
        Display d = this.getWindow().getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes();
        Point outSize = new Point();
        d.getSize(outSize);
        // The width is 80% of the display, for example 1080 px gives 864; the height keeps the
        // layout's value.
        p.width = (int) (outSize.x * 0.8);//dialog宽度
        this.getWindow().setAttributes(p);
        myradioGroup_bgc=(RadioGroup) findViewById(R.id.radioGroup_bgc);
        myradioGroup_bgs=(RadioGroup) findViewById(R.id.radioGroup_bgs);
        train_preferences= super.getContext().getSharedPreferences("trainset",Context.MODE_PRIVATE);
        train_editor=train_preferences.edit();
        // The defaults 9 and 300 match bgc3 and speed1, so a fresh install shows those two
        // checked.
        bgColorIndex=train_preferences.getInt("bgc_i",9);
        bgSpeed=train_preferences.getInt("bgs_i",300);
        // Runs before the listeners are attached, so checking the saved buttons does not go
        // through them.
        initchecked();
        myradioGroup_bgc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the four known buttons change the index; any other id leaves the current
                // value as it is.
                if(i==R.id.rdbtn_bgc0){
                        bgColorIndex=6;
                }else if(i==R.id.rdbtn_bgc1){
                        bgColorIndex=7;
                }else if(i==R.id.rdbtn_bgc2){
                        bgColorIndex=8;
                }else if(i==R.id.rdbtn_bgc3){
                        bgColorIndex=9;
                }
            }
        });
        myradioGroup_bgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.rdbtn_speed0){
                        bgSpeed=200;
                }else if(i==R.id.rdbtn_speed1){
                        bgSpeed=300;
                }else if(i==R.id.rdbtn_speed2){
                        bgSpeed=398;
                }
            }
        });
        cancel_btn=(Button)findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        comfirm_btn=(Button)findViewById(R.id.confirm_btn);
        comfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                train_editor.putInt("bgc_i",bgColorIndex);
                train_editor.putInt("bgs_i",bgSpeed);
                // commit writes synchronously, so both values are stored before the dialog closes.
                train_editor.commit();
                dismiss();
            }
        });
    }
    private void initchecked(){
        RadioButton radioButton;
        switch (bgColorIndex){
            case 6:
                radioButton=(RadioButton)this.findViewById(R.id.rdbtn_bgc0);
                break;
            case 7:
                radioButton=(RadioButton)this.findViewById(R.id.rdbtn_bgc1);
                break;
            case 8:
                radioButton=(RadioButton)this.findViewById(R.id.rdbtn_bgc2);
                break;
            case 9:
                radioButton=(RadioButton)this.findViewById(R.id.rdbtn_bgc3);
                break;
            // A saved value outside 6 to 9 leaves the group unchecked, but the field keeps it, so
            // confirming without touching the group writes it back unchanged.
            default:
                radioButton=null;
                break;
        }
        if(radioButton!=null){
            radioButton.setChecked(true);
        }
        switch (bgSpeed){
            case 200:
                radioButton=(RadioButton)this.findViewById(R.id.rdbtn_speed0);
                break;
            case 300:
                radioButton=(RadioButton)this.findViewById(R.id.rdbtn_speed1);
                break;
            case 398:
                radioButton=(RadioButton)this.findViewById(R.id.rdbtn_speed2);
                break;
            // Same rule for speed: an unknown saved value leaves no button checked and is kept as
            // it is.
            default:
                radioButton=null;
                break;
        }
        if(radioButton!=null){
            radioButton.setChecked(true);
        }
    }
}
