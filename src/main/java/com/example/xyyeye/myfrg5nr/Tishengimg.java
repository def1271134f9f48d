/*
 * Shows a swipeable pager of the drawables listed in imgids, with up and down buttons that step
 * one page at a time and wrap around at both ends. onCreate builds one ImageView per drawable into
 * ivlist before the buttons can be pressed, and both step methods use ivlist's size for the wrap.
 * With the single image listed, both buttons stay on page 0.
 */
package com.example.xyyeye.myfrg5nr;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.xyyeye.R;
import com.example.xyyeye.other.BannetPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class Tishengimg extends AppCompatActivity {
    /**
     * Each drawable id added here becomes one more page.
     */
    private int[] imgids={R.drawable.hao0};
    private ViewPager banner_tv_vpg;
    private List<ImageView> ivlist;
    private BannetPageAdapter bannetPageAdapter;
    private ImageButton upimg_btn,downimg_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tishengimg);
        banner_tv_vpg=(ViewPager)findViewById(R.id.banner_tv_vpg);
        upimg_btn=(ImageButton)findViewById(R.id.upimg);
        downimg_btn=(ImageButton)findViewById(R.id.downimg);
        upimg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upimg();
            }
        });
        downimg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               downimg();
            }
        });
        initbanner_tv();
    }
    private void initbanner_tv(){
        ivlist=new ArrayList<>();
        //将图片的id取出来，封装到imageview中，再把该imageview对象存到集合中
        for(int i=0;i<imgids.length;i++){
            ImageView iv=new ImageView(this);
            iv.setImageResource(imgids[i]);
            // FIT_CENTER together with adjustViewBounds and WRAP_CONTENT height makes each page as
            // tall as the scaled image.
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);//等比缩放并居中显示
            iv.setAdjustViewBounds(true);//设为true，则在设置src属性时，ImageView会自动调整自己的边界来保持图片的宽高比
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(layoutParams);
            ivlist.add(iv);
        }
        bannetPageAdapter=new BannetPageAdapter(Tishengimg.this,ivlist);
        banner_tv_vpg.setAdapter(bannetPageAdapter);
    }
    private void downimg(){
        int currentItem=banner_tv_vpg.getCurrentItem();
        // Stepping down from the last page wraps to the first, for example size 3 at page 2 goes
        // to 0.
        if(currentItem==ivlist.size()-1){
            banner_tv_vpg.setCurrentItem(0);
        }else{
            banner_tv_vpg.setCurrentItem(++currentItem);
        }
    }
    private void upimg(){
        int currentItem=banner_tv_vpg.getCurrentItem();
        // Stepping up from the first page wraps to the last, for example size 3 at page 0 goes to
        // 2.
        if(currentItem==0){
            banner_tv_vpg.setCurrentItem(ivlist.size()-1);
        }else{
            banner_tv_vpg.setCurrentItem(--currentItem);
        }
    }
}
