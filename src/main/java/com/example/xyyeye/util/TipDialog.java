/*
 * Shows a confirmation dialog with a title, a message and one confirm button, sized to 80% of the
 * display width. Callers chain setTitle_text, setMsg_text and setConfirm_text before the dialog is
 * first shown. onCreate then copies any non-empty text into the views and otherwise keeps the
 * layout's own text. Tapping the confirm button dismisses the dialog and passes it to the
 * listener.
 */
package com.example.xyyeye.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.xyyeye.R;

public class TipDialog extends Dialog implements View.OnClickListener {
    private String title_text     ;
    private String msg_text       ;
    private String confirm_text   ;
    private TextView title_tv;
    private TextView massage_tv;
    private TextView confirm_btn;
    private IOnConfirmListener iOnConfirmListener;
    /**
     * Receives the dialog that was just dismissed.
     */
    public interface IOnConfirmListener{
        void onConfirm(TipDialog dialog);
    }

    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tipdialoglayout);
        // The width becomes 80% of the display size in pixels, 864 px on a 1080 px wide display,
        // and the height keeps the window's setting.
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point point = new Point();
        d.getSize(point);
        p.width = (int) (point.x * 0.8);
        getWindow().setAttributes(p);

        title_tv = findViewById(R.id.dlg_title);
        massage_tv = findViewById(R.id.dlg_msg);
        confirm_btn = findViewById(R.id.dlg_confirm);
        // The text fields are read only here, so setters called after onCreate has run do not
        // change the text on screen.
        if(!TextUtils.isEmpty(title_text)){
            title_tv.setText(title_text);
        }
        if(!TextUtils.isEmpty(msg_text)){
            massage_tv.setText(msg_text);
        }
        if(!TextUtils.isEmpty(confirm_text)){
            confirm_btn.setText(confirm_text);
        }
        confirm_btn.setOnClickListener(this);
    }

    public TipDialog setTitle_text(String title_text) {
        this.title_text = title_text;
        return this;
    }

    public TipDialog setMsg_text(String msg_text) {
        this.msg_text = msg_text;
        return this;
    }

    /**
     * The listener is called by onClick() after the dialog is dismissed.
     */
    public TipDialog setConfirm_text( String confirm_text,IOnConfirmListener iOnConfirmListener) {
        this.confirm_text = confirm_text;
        this.iOnConfirmListener = iOnConfirmListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.dlg_confirm){
            dismiss();
            if(iOnConfirmListener != null){
                iOnConfirmListener.onConfirm(this);
            }
        }
    }
}
