/*
 * Lets the user view and edit two parallel sets of vision fields, stored in the "eyefile"
 * preferences. Each set has a degree text, a visual number text, a three-way squint choice and a
 * two-way pang choice, and the second set's keys end in 2. onCreate fills the header from Myaplctn
 * and the "eyemod" preferences. initfile then binds the views and restores the saved values, and
 * only after that is the save button wired. A click reads every view back, writes the same keys
 * initfile reads, stamps the time and commits.
 */
package com.example.xyyeye.myfrg5nr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Visionfiles extends AppCompatActivity {
    private Button savebtn;

    private ImageView logo;
    private TextView name,age;

    private EditText degreeedt,visuslnumedt;
    private EditText degreeedt2,visuslnumedt2;
    private RadioButton nosquint,insquint,outsquint;
    private RadioButton nopang,havepang;
    private RadioButton nosquint2,insquint2,outsquint2;
    private RadioButton nopang2,havepang2;
    private TextView uptimetv;

    /**
     * Backs every saved field; it is opened in initfile, so the save listener relies on initfile
     * having run first.
     */
    private SharedPreferences filepreferences;
    private SharedPreferences.Editor fileditor;
    /**
     * Squint codes are 0, 1 and 2 for the no, in and out buttons; pang codes are 0 for nopang and
     * 1 for havepang, and the same codes are used for saving and restoring.
     */
    private int squint,pang;
    private int squint2,pang2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visionfiles);

        inithead();
        // initfile must run before the listener below can fire, because the click handler uses
        // filepreferences and every view bound there.
        initfile();

        savebtn = (Button) findViewById(R.id.file_savebtn);
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh editor is taken on each click, and nothing is written until the commit
                // at the end.
                fileditor = filepreferences.edit();

                // An empty field removes its key instead of storing an empty string, so on the
                // next open initfile leaves that EditText at its layout default.
                if(!TextUtils.isEmpty(degreeedt.getText())){
                    fileditor.putString("degree",String.valueOf(degreeedt.getText()));
                }else{
                    fileditor.remove("degree");
                }

                if(!TextUtils.isEmpty(degreeedt2.getText())){
                    fileditor.putString("degree2",String.valueOf(degreeedt2.getText()));
                }else{
                    fileditor.remove("degree2");
                }

                if(!TextUtils.isEmpty(visuslnumedt.getText())){
                    fileditor.putString("visuslnumedt",String.valueOf(visuslnumedt.getText()));
                }else{
                    fileditor.remove("visuslnumedt");
                }

                if(!TextUtils.isEmpty(visuslnumedt2.getText())){
                    fileditor.putString("visuslnumedt2",String.valueOf(visuslnumedt2.getText()));
                }else{
                    fileditor.remove("visuslnumedt2");
                }

                // Any state where neither of the first two buttons is checked is saved as 2; with
                // no button checked at all, squint becomes 2 and restores as outsquint.
                if(nosquint.isChecked()){
                    squint = 0;
                }else if(insquint.isChecked()){
                    squint = 1;
                }else{
                    squint = 2;
                }
                fileditor.putInt("squint",squint);

                // Anything other than nopang being checked, including nothing checked, saves as 1.
                if(nopang.isChecked()){
                    pang = 0;
                }else{
                    pang = 1;
                }
                fileditor.putInt("pang",pang);

                if(nosquint2.isChecked()){
                    squint2 = 0;
                }else if(insquint2.isChecked()){
                    squint2 = 1;
                }else{
                    squint2 = 2;
                }
                fileditor.putInt("squint2",squint2);

                if(nopang2.isChecked()){
                    pang2 = 0;
                }else{
                    pang2 = 1;
                }
                fileditor.putInt("pang2",pang2);
                //保存更新时间戳
                Date date = new Date(System.currentTimeMillis());
                // The label and the stored string are both formatted from the same Date, so they
                // match; a save at 9:05:03 shows the zero-padded time 09:05:03.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                uptimetv.setText("最近更新时间："+simpleDateFormat.format(date));
                fileditor.putString("uptime",simpleDateFormat.format(date));
                // commit writes synchronously before returning, so the next onCreate reads these
                // values.
                fileditor.commit();

            }
        });

    }
    private void inithead() {
        logo = (ImageView) findViewById(R.id.file_headimg);
        name = (TextView) findViewById(R.id.file_usernuame);
        age = (TextView) findViewById(R.id.file_age);
        // A vip of -1 skips the whole header and leaves the layout defaults; values outside 0 to 3
        // keep the default image but still set the name and age.
        if(Myaplctn.vip!=-1){
            if(Myaplctn.vip==0){
                logo.setImageResource(R.mipmap.head0);
            }else if (Myaplctn.vip==1){
                logo.setImageResource(R.mipmap.head1);
            }else if(Myaplctn.vip==2){
                logo.setImageResource(R.mipmap.head2);
            }else if (Myaplctn.vip==3){
                logo.setImageResource(R.mipmap.head3);
            }
            name.setText(Myaplctn.username);
            // The age comes from the "eyemod" file, which Wxbdphone writes after a successful
            // bind, not from "eyefile".
            SharedPreferences agepr = getSharedPreferences("eyemod",MODE_PRIVATE);
            age.setText("年龄："+agepr.getString("age",null));
        }
    }

    private void initfile() {
        filepreferences = getSharedPreferences("eyefile",MODE_PRIVATE);

        degreeedt = (EditText) findViewById(R.id.degree);
        visuslnumedt = (EditText) findViewById(R.id.visuslnum);

        degreeedt2 = (EditText) findViewById(R.id.degree2);
        visuslnumedt2 = (EditText) findViewById(R.id.visuslnum2);

        // Only non-empty stored strings are applied; a missing key leaves the field as laid out.
        if(!TextUtils.isEmpty(filepreferences.getString("degree",null))){
            degreeedt.setText(filepreferences.getString("degree",null));
        }
        if(!TextUtils.isEmpty(filepreferences.getString("visuslnumedt",null))){
            visuslnumedt.setText(filepreferences.getString("visuslnumedt",null));
        }

        if(!TextUtils.isEmpty(filepreferences.getString("degree2",null))){
            degreeedt2.setText(filepreferences.getString("degree2",null));
        }

        if(!TextUtils.isEmpty(filepreferences.getString("visuslnumedt2",null))){
            visuslnumedt2.setText(filepreferences.getString("visuslnumedt2",null));
        }

        nosquint = (RadioButton) findViewById(R.id.nosquint);
        insquint = (RadioButton) findViewById(R.id.insquint);
        outsquint = (RadioButton) findViewById(R.id.outsquint);

        nopang = (RadioButton) findViewById(R.id.nopang);
        havepang = (RadioButton) findViewById(R.id.havepang);

        nosquint2 = (RadioButton) findViewById(R.id.nosquint2);
        insquint2 = (RadioButton) findViewById(R.id.insquint2);
        outsquint2 = (RadioButton) findViewById(R.id.outsquint2);

        nopang2 = (RadioButton) findViewById(R.id.nopang2);
        havepang2 = (RadioButton) findViewById(R.id.havepang2);

        uptimetv = (TextView) findViewById(R.id.file_uptime);

        // The default of 0 means a record that was never saved shows nosquint and nopang checked.
        squint = filepreferences.getInt("squint",0);
        pang = filepreferences.getInt("pang",0);

        // Any stored code other than 0 or 1, such as 2, checks outsquint.
        if(squint==0){
            nosquint.setChecked(true);
        }else if(squint==1){
            insquint.setChecked(true);
        }else{
            outsquint.setChecked(true);
        }

        if(pang==0){
            nopang.setChecked(true);
        }else{
            havepang.setChecked(true);
        }
        squint2 = filepreferences.getInt("squint2",0);
        pang2 = filepreferences.getInt("pang2",0);

        if(squint2==0){
            nosquint2.setChecked(true);
        }else if(squint2==1){
            insquint2.setChecked(true);
        }else{
            outsquint2.setChecked(true);
        }

        if(pang2==0){
            nopang2.setChecked(true);
        }else{
            havepang2.setChecked(true);
        }

            //跟新时间
        if(!TextUtils.isEmpty(filepreferences.getString("uptime",null))){
            // The uptime key exists only after a save, so when it is absent the never-saved text
            // is shown instead.
            uptimetv.setText("最近更新时间："+filepreferences.getString("uptime",null));
        }else{
            uptimetv.setText("未保存过");
        }

    }
}
