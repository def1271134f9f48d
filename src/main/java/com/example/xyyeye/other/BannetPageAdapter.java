/*
 * Supplies a ViewPager with pages that are the caller's own ImageViews. Each position adds its
 * list view to the container and returns that same view as the page key, so isViewFromObject can
 * match pages by identity.
 */
package com.example.xyyeye.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BannetPageAdapter extends PagerAdapter {
    Context context;
    List<ImageView> imglist;

    public BannetPageAdapter(Context context, List<ImageView> imglist) {
        this.context = context;
        this.imglist = imglist;
    }

    @Override
    public int getCount() {
        return imglist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove it before the same position
        // is added again.
        container.addView(imglist.get(position));
        return imglist.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imglist.get(position));
    }
}
