/*
 * Shows a two-button dialog whose message is read from Common.dialogcontent when the dialog is
 * built, so that value must be set before construction. The daihao code picks both the confirm
 * label and its action. Code 0 copies Myaplctn.winxinhao to the clipboard and leaves the dialog
 * open, 1 opens Login and 2 opens Gomaiye, each then closing the dialog. Any other code keeps the
 * layout's label, and the button then does nothing. The cancel button only dismisses.
 */
package com.example.xyyeye.other;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xyyeye.Login;
import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;
import com.example.xyyeye.pay.Gomaiye;
import com.example.xyyeye.util.Common;

public class Dialogaddweixin extends Dialog {
    private TextView contexttv,copywechat,giveup;

    public Dialogaddweixin(Context context, int themeResId,int daihao) {
        super(context, themeResId);
        setContentView(R.layout.dialog_addweixin);
        contexttv=(TextView)findViewById(R.id.dialog_messagew);
        contexttv.setText(Common.dialogcontent);
        copywechat=(TextView)findViewById(R.id.dialog_yes);
        if(daihao==0){
            copywechat.setText("复制微信号");
        }else if(daihao==1){
            copywechat.setText("去登录");
        }else if(daihao==2){
            copywechat.setText("去开通");
        }
        giveup=(TextView)findViewById(R.id.dialog_no);
        copywechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(daihao==0){
                    ClipboardManager clipboardManager=(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("标签",Myaplctn.winxinhao));
                    Toast.makeText(getContext(),"已复制微信号，请加我们的老师吧~",Toast.LENGTH_LONG).show();
                }else if(daihao==1){
                    Intent intent=new Intent(getContext(),Login.class);
                    // context here is the constructor argument captured by the listener, not the
                    // dialog's own getContext().
                    context.startActivity(intent);
                    Dialogaddweixin.this.dismiss();
                }else if(daihao==2){
                    Intent intent=new Intent(getContext(),Gomaiye.class);
                    context.startActivity(intent);
                    Dialogaddweixin.this.dismiss();
                }
            }
        });
        giveup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogaddweixin.this.dismiss();
            }
        });

    }
}
