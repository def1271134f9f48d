/*
 * Shows a grid menu of colour-blindness topics and starts the matching activity when an item is
 * tapped. onCreate builds one map per entry from the parallel title and img arrays. A
 * SimpleAdapter binds each map to the colormang_grd item layout, and the click listener maps the
 * tapped position to an activity class.
 */
package com.example.xyyeye.myfrg1nr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.xyyeye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Colormang extends AppCompatActivity {
    private GridView mgridview;
    private SimpleAdapter msimpleAdapter;
    /**
     * Parallel to img: entry i of each array forms grid item i. The order of the entries also sets
     * the positions the click switch relies on.
     */
    private String[] title = {"了解色盲","色盲的世界","红色盲检测","绿色盲检测",
            "黄色盲检测","蓝（紫）色盲检测","隐色盲检测",};
    /**
     * Must hold at least as many entries as title, since the loop indexes img up to title's
     * length.
     */
    private int[] img={R.mipmap.ljie,R.mipmap.grdbtn_shilice,R.drawable.redzh20,
            R.drawable.grnm,R.drawable.yellow,R.drawable.blue,R.drawable.pilao1};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colormang);
        mgridview = (GridView)findViewById(R.id.colmang_gridvie);
        List<Map<String, Object>>  datalist = new ArrayList<>();
        for(int i=0;i<title.length;i++){
            Map<String, Object> imap = new HashMap<>();//拿到图标与标题
            imap.put("name",title[i]);
            imap.put("img",img[i]);
            datalist.add(imap);
        }
        // The key array and the id array pair up by index. "name" fills the title text view, and
        // the integer "img" value becomes the icon view's image resource.
        msimpleAdapter  = new SimpleAdapter(this,datalist,R.layout.colormang_grd,
                new String[]{"name","img"},new int[]{R.id.colmang_tltext,R.id.colmang_tlimg});

        mgridview.setAdapter(msimpleAdapter);
        mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions follow the array order; for example, tapping the third item (position
                // 2) opens Colmangred. A position without a case starts nothing.
                switch (position)
                {

                    case 0:
                        intent.setClass(Colormang.this,Liaojie.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(Colormang.this,Shijie.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(Colormang.this,Colmangred.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(Colormang.this,Colmanggrn.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent.setClass(Colormang.this,Colmangyellow.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent.setClass(Colormang.this,Colmangblue.class);
                        startActivity(intent);
                        break;
                    case 6:
                        intent.setClass(Colormang.this,Colmangpilao.class);
                        startActivity(intent);
                        break;
                }
                // Runs after every tap, whether or not an activity was started, and shows the
                // zero-based position.
                Toast.makeText(Colormang.this,"这是第"+position,Toast.LENGTH_LONG).show();
            }
        });
    }
}
