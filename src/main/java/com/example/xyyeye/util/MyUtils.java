/*
 * Holds two static helpers. One turns a delimited string into a key-value map; the other builds
 * and shows the support-contact dialog from the dialog_custom layout.
 */
package com.example.xyyeye.util;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;

import java.util.HashMap;
import java.util.Map;

public class MyUtils {

    // "jd#3,sp#200" with "," and "#" gives {jd=3, sp=200}; entries without a value are skipped.
    public static Map<String, String> splitStrToMap(String str, String entrySeparator, String kvSeparator) {
        Map<String, String> map = new HashMap<>();
        // Both separators are regular expressions for String.split, so characters such as | or .
        // must be escaped.
        String[] entries = str.split(entrySeparator);
        for (String entry : entries) {
            String[] kv = entry.split(kvSeparator);
            // A piece that splits into one part or three is dropped: a# yields only a, and a#b#c
            // yields three parts. An empty input gives an empty map, and a repeated key keeps its
            // last value.
            if (kv.length == 2) {
                map.put(kv[0], kv[1]);
            }
        }
        return map;
    }

    // Contact dialog: shows the support WeChat id and copies it to the clipboard.
    public static void showCustomDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_custom);
        TextView msg = dialog.findViewById(R.id.dialog_message);
        msg.setText("开通会员或使用中有疑问，请加客服微信：" + Myaplctn.winxinhao);
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The WeChat id is copied as plain text before the toast is shown, and then the
                // dialog closes.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("标签", Myaplctn.winxinhao));
                Toast.makeText(context, "已复制微信号，请加我们的老师吧~", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
