/*
 * Each setter writes into the wrapped Dialog's views and returns the same wrapper, so a caller can
 * chain the title, message and button setters and end with show. Both constructors run init before
 * any setter can be called, and init inflates the content and looks up the four views. A click on
 * either button goes through this object's onClick, which picks the listener to call by view id.
 */
package com.example.xyyeye.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.xyyeye.R;

/**
 * Builder-style dialog: title, message, confirm and cancel buttons. It wraps a Dialog rather than
 * extending one, so show() can return this for callers that assign the whole chain.
 */
public class MyDialognew implements View.OnClickListener {
    private Dialog dialog;
    private TextView title_tv;
    private TextView massage_tv;
    private TextView confirm_btn;
    private TextView cancel_btn;
    private IOnConfirmListener iOnConfirmListener;
    private IOnCanceListener iOnCanceListener;

    public interface IOnConfirmListener {
        void onConfirm(MyDialognew dialog);
    }

    public interface IOnCanceListener {
        void onCancel(MyDialognew dialog);
    }

    public MyDialognew(Context context) {
        dialog = new Dialog(context);
        init();
    }

    public MyDialognew(Context context, int themeResId) {
        dialog = new Dialog(context, themeResId);
        init();
    }

    private void init() {
        // The content view must be set first, or the findViewById calls below would return null.
        dialog.setContentView(R.layout.activity_my_dialognew);
        // The dialog is sized to 80% of the display width.
        Display d = dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        Point point = new Point();
        d.getSize(point);
        // A display 1080 pixels wide gives a width of 864; the cast drops any fraction.
        p.width = (int) (point.x * 0.8);
        // The changed attributes are written back so the window takes the new width.
        dialog.getWindow().setAttributes(p);

        title_tv = dialog.findViewById(R.id.dlg_title);
        massage_tv = dialog.findViewById(R.id.dlg_msg);
        confirm_btn = dialog.findViewById(R.id.dlg_confirm);
        cancel_btn = dialog.findViewById(R.id.dlg_cancel);
        confirm_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
    }

    public MyDialognew setTitle_text(String title_text) {
        title_tv.setText(title_text);
        return this;
    }

    public MyDialognew setMsg_text(String msg_text) {
        massage_tv.setText(msg_text);
        return this;
    }

    /**
     * A null listener is allowed; the button then only closes the dialog.
     */
    public MyDialognew setConfirm_text(String confirm_text, IOnConfirmListener iOnConfirmListener) {
        confirm_btn.setText(confirm_text);
        this.iOnConfirmListener = iOnConfirmListener;
        return this;
    }

    public MyDialognew setCancel_text(String cancel_text, IOnCanceListener iOnCanceListener) {
        cancel_btn.setText(cancel_text);
        this.iOnCanceListener = iOnCanceListener;
        return this;
    }

    public MyDialognew show() {
        dialog.show();
        return this;
    }

    // Either button closes the dialog, then calls its listener if one was given.
    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback, so a listener can open another dialog or
        // screen without this one still showing. The listener receives the wrapper, not the
        // Dialog.
        dialog.dismiss();
        if (v.getId() == R.id.dlg_confirm) {
            if (iOnConfirmListener != null) {
                iOnConfirmListener.onConfirm(this);
            }
        } else if (v.getId() == R.id.dlg_cancel) {
            if (iOnCanceListener != null) {
                iOnCanceListener.onCancel(this);
            }
        }
    }
}
