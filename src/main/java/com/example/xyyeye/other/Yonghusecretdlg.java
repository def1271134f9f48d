/*
 * Privacy consent dialog that loads the policy page into a WebView with JavaScript enabled.
 * Agreeing only dismisses and writes nothing. Declining stores 0 under "fristin" in the "eyemod"
 * preferences and ends the process.
 */
package com.example.xyyeye.other;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.example.xyyeye.R;

public class Yonghusecretdlg extends Dialog {
    private WebView webview;
    private WebSettings ws;
    private Button agree,notagree;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public Yonghusecretdlg(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.yonghusecret_dlg);
        webview=findViewById(R.id.yhweb);
        agree=findViewById(R.id.agree);
        notagree=findViewById(R.id.notagree);
        // Made visible explicitly, overriding whatever visibility the layout gives it.
        webview.setVisibility(View.VISIBLE);
        ws=webview.getSettings();
        ws.setJavaScriptEnabled(true);
        preferences=super.getContext().getSharedPreferences("eyemod",Context.MODE_PRIVATE);
        editor=preferences.edit();
        webview.loadUrl("https://www.privacy-host.example/web/youleyuanyin.html");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        notagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("fristin",0);
                // commit is synchronous, so the flag reaches disk before System.exit stops the
                // process; an asynchronous apply could be lost.
                editor.commit();
                System.exit(0);
            }
        });
    }
}
