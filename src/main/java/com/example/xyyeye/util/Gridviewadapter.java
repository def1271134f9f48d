/*
 * Feeds a grid whose cells each show an icon, a title and a status label, all taken from the same
 * position in three parallel inputs. The item count comes from titles alone, so icons and isclocks
 * must hold at least as many entries, or getView throws ArrayIndexOutOfBoundsException.
 */
package com.example.xyyeye.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xyyeye.R;

import java.util.List;

public class Gridviewadapter extends BaseAdapter {
    private Context context;
    private int layout;
    private List<String> titles;
    private int[] icons;
    private String[] isclocks;

    public Gridviewadapter(Context context, int layout, List<String> titles, int[] icons, String[] isclocks) {
        this.context = context;
        this.layout = layout;
        this.titles = titles;
        this.icons = icons;
        this.isclocks = isclocks;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when the grid passes one in. Otherwise the given layout is
        // inflated without attaching it, as AdapterView requires.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ImageView tlimg = convertView.findViewById(R.id.tlimg);
        TextView tltext = convertView.findViewById(R.id.tltext);
        TextView isclock = convertView.findViewById(R.id.isclock);
        tlimg.setImageResource(icons[position]);
        tltext.setText(titles.get(position));
        isclock.setText(isclocks[position]);
        // The background is set on every bind because a recycled cell may still carry the other
        // one. Only the exact text 已开通 selects the true style.
        if ("已开通".equals(isclocks[position])) {
            isclock.setBackgroundResource(R.drawable.yuanjiao_isclock_true);
        } else {
            isclock.setBackgroundResource(R.drawable.yuanjiao_isclock_false);
        }
        return convertView;
    }
}
