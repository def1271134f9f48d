/*
 * Shows Common.dialogcontent, read when the dialog is built, with a single button that stays
 * disabled for the first 2500 ms and then dismisses the dialog when tapped.
 */
package com.example.xyyeye.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.xyyeye.R;
import com.example.xyyeye.util.Common;

public class Tipsdialog extends Dialog {
    private TextView contv,textbtn;

    public Tipsdialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.tipdialog);
        contv=findViewById(R.id.dialog_message);
        contv.setText(Common.dialogcontent);
        textbtn=findViewById(R.id.tipdialog_yes);
        textbtn.setEnabled(false);
        // A main-looper Handler runs the enable on the UI thread, whatever thread built the
        // dialog; taps before then are ignored by the disabled view.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                textbtn.setEnabled(true);
            }
        },2500);
        textbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
