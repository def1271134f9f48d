/*
 * Shows the activity_shijie layout as a static screen; onCreate only inflates the layout and adds
 * no other behaviour.
 */
package com.example.xyyeye.myfrg1nr;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.R;

public class Shijie extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shijie);
    }
}
