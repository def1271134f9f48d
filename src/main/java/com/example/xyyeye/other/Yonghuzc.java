/*
 * Screen whose onCreate only inflates the activity_yonghuzc layout; it keeps no state and adds no
 * logic of its own.
 */
package com.example.xyyeye.other;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.R;

// The user agreement, opened from Usersecret.
public class Yonghuzc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yonghuzc);
    }
}
