/*
 * Shows the activity_shilibiao screen, sets this window's brightness as it opens, then reports the
 * change with a long toast.
 */
package com.example.xyyeye.myfrg1nr;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.R;

public class Shilibiao extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shilibiao);
        setLight(this,200);
        Toast.makeText(this,"亮度暂设置为80%",Toast.LENGTH_LONG).show();
    }
    /**
     * Scales light from 0..255 to the window's 0..1 screenBrightness; for example, 200 gives about
     * 0.78. Only this activity's window attributes change.
     */
    private void setLight(Activity activity, int light) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Float.valueOf(light) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }
}
