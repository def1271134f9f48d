/*
 * Shows a scrolling list of video categories, each laid out as rows of cover cards, under a header
 * whose buttons start or stop an overlay service and open a help video. onCreate first parses any
 * JSON cached in SharedPreferences, then requests the server with OkHttp. The response is parsed
 * on the main thread by parseServerData, which refills categoryList in place and replaces
 * serverMap, and a body that yields categories is written back to the cache. Outcomes travel as
 * Message codes to MyHandler, which chooses between the loading text, the list and the error
 * panel.
 */
package com.example.xyyeye;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.util.Common;
import com.example.xyyeye.util.RasterOverlayService;
import com.example.xyyeye.xlvideo.VideoCategory;
import com.example.xyyeye.xlvideo.VideoItem;
import com.example.xyyeye.xlvideo.VideoPlayActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 底部导航栏Tab1：视频分类列表与光栅开关
 */
public class Myfrg1 extends Fragment {

    // 日志系统
    private static final Log log = LogFactory.getLog(Myfrg1.class);
    // 接口与缓存配置
    private static final String VIDEO_DATA_URL = "http://adm.videoservice.example/index.php/adm/mng/getVideoList";
    /**
     * The cache file and key hold the exact raw text of the last response that parsed into at
     * least one category.
     */
    private static final String SP_NAME = "video_cache";
    private static final String SP_KEY_VIDEO_DATA = "video_category_data";
    // Handler消息常量
    private static final int MSG_LOAD_SUCCESS = 1,
                            MSG_NO_NETWORK = 2,
                            MSG_PARSE_ERROR = 3,
                            MSG_NET_ERROR = 4;

    // UI组件
    private TextView tvLoading, tvErrorMsg, tvRetry;
    private LinearLayout llError;
    private RecyclerView rvCategoryList;

    // 数据绑定
    private List<VideoCategory> categoryList = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    /**
     * Maps a server key to a base URL string. parseServerData fills it from data.servers, and it
     * is read when building play and cover URLs and when a card is clicked; a key missing here
     * yields empty URLs.
     */
    private Map<String, String> serverMap = new HashMap<>();

    /**
     * The handler is bound to the main looper, so posted parse work and all view updates run on
     * the UI thread.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * 弱引用Handler：防止生命周期泄漏
     */
    private static class MyHandler extends Handler {
        /**
         * Holds the fragment weakly, so messages still queued after the fragment is gone do not
         * keep it in memory.
         */
        private final WeakReference<Myfrg1> fragmentRef;

        public MyHandler(Myfrg1 fragment) {
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Myfrg1 frg = fragmentRef.get();
            // Once the fragment has been collected there is nothing to update, so the message is
            // dropped.
            if (frg == null) return;
            // All three areas are hidden first and each case shows only one of them; an
            // unrecognized what leaves all three hidden.
            frg.tvLoading.setVisibility(View.GONE);
            frg.rvCategoryList.setVisibility(View.GONE);
            frg.llError.setVisibility(View.GONE);

            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // Passes the fragment's own list, which the adapter normally already holds,
                    // mainly to trigger notifyDataSetChanged.
                    frg.categoryAdapter.updateData(frg.categoryList);
                    frg.rvCategoryList.setVisibility(View.VISIBLE);
                    android.util.Log.e("Myfrg1", "数据加载成功，分类数量：" + frg.categoryList.size());
                    break;
                case MSG_NO_NETWORK:
                    frg.llError.setVisibility(View.VISIBLE);
                    frg.tvErrorMsg.setText("联网失败，请检查网络设置");
                    break;
                case MSG_NET_ERROR:
                    frg.llError.setVisibility(View.VISIBLE);
                    frg.tvErrorMsg.setText("连接服务器失败，请重试");
                    break;
                case MSG_PARSE_ERROR:
                    frg.llError.setVisibility(View.VISIBLE);
                    frg.tvErrorMsg.setText("数据解析失败，请重试");
                    break;
            }
        }
    }


    //RecyclerView分类适配器
    private static class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<VideoCategory> categoryList;
        private Context context;
        private Myfrg1 fragment;
        /**
         * Card background colors are read once from R.array.macaron_colors. The array must not be
         * empty, because binding takes a modulo by its length.
         */
        private int[] macaronColors;
        /**
         * This optional row sits at adapter position 0; when it is set, every category index is
         * shifted by one.
         */
        private View headerView;

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_CATEGORY = 1;

        // 自适应卡片矩阵配置
        private static final int MAX_SCREEN_WIDTH_DP = 800;
        private static final int MIDDLE_SCREEN_WIDTH_DP = 600;
        private static final int SCREEN_WIDTH_1200_DP = 1200;
        private static final int SCREEN_WIDTH_1000_DP = 1000;
        private static final int MAX_SPAN_COUNT = 4;
        private static final int MIDDLE_SPAN_COUNT = 3;
        private static final int SPAN_COUNT_5 = 5;
        private static final int SPAN_COUNT_6 = 6;
        private static final int MIN_SPAN_COUNT = 2;
        private static final int SCREEN_MARGIN_DP = 10;
        private static final float WIDTH_HEIGHT_RATIO = 4f / 3f;
        private static final int MIN_TEXT_HEIGHT_DP = 40;
        private static final int ITEM_GAP_DP = 15;

        public CategoryAdapter(Context context, List<VideoCategory> categoryList, Myfrg1 fragment) {
            this.context = context;
            this.categoryList = categoryList;
            this.fragment = fragment;
            // 读取资源中的马卡龙色数组
            TypedArray typedArray = context.getResources().obtainTypedArray(R.array.macaron_colors);
            this.macaronColors = new int[typedArray.length()];
            for (int i = 0; i < typedArray.length(); i++) {
                // An entry that is not a color resolves to the default value 0.
                macaronColors[i] = typedArray.getColor(i, 0);
            }
            typedArray.recycle(); // 回收TypedArray，避免内存泄漏
        }

        /**
         * Replaces the reference rather than copying the list, then redraws every row.
         */
        public void updateData(List<VideoCategory> newData) {
            this.categoryList = newData;
            notifyDataSetChanged(); // 刷新UI
        }

        public void setHeaderView(View headerView) {
            this.headerView = headerView;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0 && headerView != null) ? TYPE_HEADER : TYPE_CATEGORY;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The same header View instance is returned whenever a header holder is requested.
            if (viewType == TYPE_HEADER && headerView != null) {
                return new HeaderViewHolder(headerView);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_video_category, parent, false);
                return new CategoryViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                return;
            }

            // With a header present, adapter position 3 maps to categoryList index 2.
            int categoryPos = position - (headerView != null ? 1 : 0);
            VideoCategory category = categoryList.get(categoryPos);
            android.util.Log.e("Myfrg1", "onBindViewHolder - position: " + position +
                    ", 分类: " + category.getCategoryName() +
                    ", 视频数: " + category.getVideoList().size());

            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            categoryHolder.tvCategoryName.setText(category.getCategoryName());
            // Holders are recycled, so cards from a previously bound category are removed before
            // this category's cards are added.
            categoryHolder.flexVideoList.removeAllViews();

            // 自适应宽度计算
            float density = context.getResources().getDisplayMetrics().density;
            int screenWidthPx = context.getResources().getDisplayMetrics().widthPixels;
            // The layout is driven by the screen width, not the RecyclerView's width.
            float screenWidthDp = screenWidthPx / density;

            // For example, 1080 px at density 2.75 is about 392.7 dp, which is below 600, so there
            // are two cards per row; a width of 1250 dp would give six.
            int spanCount;
            if (screenWidthDp >= SCREEN_WIDTH_1200_DP) {
                spanCount = SPAN_COUNT_6;
            } else if (screenWidthDp >= SCREEN_WIDTH_1000_DP) {
                spanCount = SPAN_COUNT_5;
            } else if (screenWidthDp >= MAX_SCREEN_WIDTH_DP) {
                spanCount = MAX_SPAN_COUNT;
            } else if (screenWidthDp >= MIDDLE_SCREEN_WIDTH_DP) {
                spanCount = MIDDLE_SPAN_COUNT;
            } else {
                spanCount = MIN_SPAN_COUNT;
            }

            spanCount = Math.max(spanCount, MIN_SPAN_COUNT);

            int screenMarginPx = (int) (SCREEN_MARGIN_DP * density);
            int itemGapPx = (int) (ITEM_GAP_DP * density);
            // 卡片底部间距
            int itemVerticalGapPx = (int) (16 * density);
            int availableCardWidth = screenWidthPx - screenMarginPx * 2;
            int totalItemGapWidth = (spanCount - 1) * itemGapPx;
            // Continuing the example: the margin is 27 px and the gap 41 px. Available width is
            // 1080 - 54 = 1026, there is one gap of 41, so each card is (1026 - 41) / 2 = 492 px
            // wide, with integer division dropping the remainder.
            int fixedItemWidth = (availableCardWidth - totalItemGapWidth) / spanCount;

            int imageHeight = (int) (fixedItemWidth / WIDTH_HEIGHT_RATIO);
            int textHeightPx = (int) (MIN_TEXT_HEIGHT_DP * density);
            // The card is as tall as a 4:3 image plus at least 40 dp of text. A width of 492 gives
            // an image 369 px tall and text 110 px tall, so the card is 479 px.
            int fixedItemHeight = Math.max(imageHeight, (int) (fixedItemWidth * 0.75) + textHeightPx);

            categoryHolder.flexVideoList.setPadding(screenMarginPx, 0, screenMarginPx, 0);

            for (int i = 0; i < category.getVideoList().size(); i++) {
                final VideoItem videoItem = category.getVideoList().get(i);
                View videoItemView = LayoutInflater.from(context).inflate(R.layout.item_video, categoryHolder.flexVideoList, false);

                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(fixedItemWidth, fixedItemHeight);
                // Every card except the last in each row of spanCount gets the horizontal gap.
                // With two per row, index 0 gets it and index 1 does not, so a row is 492 * 2 + 41
                // = 1025 px and fits within 1026.
                if ((i + 1) % spanCount != 0) {
                    layoutParams.rightMargin = itemGapPx;
                }
                layoutParams.bottomMargin = itemVerticalGapPx;
                videoItemView.setLayoutParams(layoutParams);

                ImageView ivVideoCover = videoItemView.findViewById(R.id.iv_video_cover);
                TextView tvVideoTitle = videoItemView.findViewById(R.id.tv_video_title);
                TextView tvVideoDesc = videoItemView.findViewById(R.id.tv_video_desc);

                tvVideoTitle.setText(videoItem.getVideoTitle());
                tvVideoDesc.setText(videoItem.getVideoDesc());
                String coverUrl = fragment.getCoverImageUrl(videoItem);
                // An empty URL loads the bundled cover resource directly, and Glide falls back to
                // the same image while loading or on error.
                Object coverSrc = TextUtils.isEmpty(coverUrl) ? R.mipmap.ic_video_cover : coverUrl;
                Glide.with(context)
                        .load(coverSrc)
                        .placeholder(R.mipmap.ic_video_cover)
                        .error(R.mipmap.ic_video_cover)
                        .into(ivVideoCover);

                videoItemView.setOnClickListener(v -> {
                    // videoUrl is empty when the item's serverKey was blank or absent from
                    // serverMap at parse time.
                    if (TextUtils.isEmpty(videoItem.getVideoUrl())) {
                        Toast.makeText(context, "联网后可观看完整视频哦～", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("videoTitle", videoItem.getVideoTitle());
                    intent.putExtra("serverKey", videoItem.getServerKey());
                    intent.putExtra("episodes", videoItem.getEpisodes());
                    // serverMap is serialized as it stands at click time and sent along with the
                    // server key and episode count.
                    intent.putExtra("serverMapJson", new Gson().toJson(fragment.serverMap));
                    context.startActivity(intent);
                });

                LinearLayout itemRoot = videoItemView.findViewById(R.id.ll_item_root);
                // The color index mixes row position and card index: position 2 and card 3 with
                // five colors give (34 + 3) % 5 = 2.
                int colorPos = (position * 17 + i) % macaronColors.length;
                // ll_item_root's background must be a GradientDrawable, or this cast throws
                // ClassCastException.
                GradientDrawable shape = (GradientDrawable) itemRoot.getBackground();
                shape.setColor(macaronColors[colorPos]);

                categoryHolder.flexVideoList.addView(videoItemView);
            }
        }

        @Override
        public int getItemCount() {
            int headerCount = (headerView != null) ? 1 : 0;
            // A null list counts as zero categories.
            int categoryCount = (categoryList != null) ? categoryList.size() : 0;
            return headerCount + categoryCount;
        }

        static class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView tvCategoryName;
            FlexboxLayout flexVideoList;

            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                tvCategoryName = itemView.findViewById(R.id.tv_category_name);
                flexVideoList = itemView.findViewById(R.id.flex_video_list);
            }
        }

        static class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    // Fragment生命周期方法
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 缓存优先加载
        if (loadCacheData()) handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
        // Runs even when the cache step succeeded, so fresher server data can replace the cached
        // list.
        loadDataFromNetwork();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dibdh1, container, false);
        initView(rootView);
        // 已有数据时直接显示卡片矩阵
        if (categoryList != null && categoryList.size() > 0) {
            // Covers a view rebuilt while this fragment instance, and its loaded list, survives;
            // in that case no new load message would arrive to show the list.
            categoryAdapter.updateData(categoryList);
            tvLoading.setVisibility(View.GONE);
            llError.setVisibility(View.GONE);
            rvCategoryList.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * 初始化组件+打印View初始化完成日志
     */
    private void initView(View rootView) {
        tvLoading = rootView.findViewById(R.id.tv_loading);
        rvCategoryList = rootView.findViewById(R.id.rv_category_list);
        llError = rootView.findViewById(R.id.ll_error);
        tvErrorMsg = rootView.findViewById(R.id.tv_error_msg);
        tvRetry = rootView.findViewById(R.id.tv_retry);

        // 配置RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCategoryList.setLayoutManager(layoutManager);
        // The adapter must exist before addHeaderToRecyclerView runs, because that method attaches
        // the header only when categoryAdapter is non-null.
        categoryAdapter = new CategoryAdapter(getContext(), categoryList, this);
        rvCategoryList.setAdapter(categoryAdapter);

        // 添加头部
        addHeaderToRecyclerView();

        // Retry shows the loading text. If the device is still offline and no categories exist,
        // MSG_NO_NETWORK hides the loading text again and shows the error panel.
        tvRetry.setOnClickListener(v -> {
            tvLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.GONE);
            loadDataFromNetwork();
        });
        // 打印View初始化完成日志
        android.util.Log.e("Myfrg1", "View初始化完成");
    }

    /**
     * 添加头部：开启/关闭光栅按钮 + 帮助图标（播放帮助视频）
     */

    private void addHeaderToRecyclerView() {
        // The header is inflated with the RecyclerView as parent for its layout params but is not
        // attached. The adapter places it at position 0, so it scrolls along with the cards.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_raster, rvCategoryList, false);
        Button btnStart = headerView.findViewById(R.id.btn_start_raster); // 开启光栅按钮
        Button btnStop = headerView.findViewById(R.id.btn_stop_raster); // 关闭光栅按钮
        ImageView ivHelp = headerView.findViewById(R.id.iv_help_question); // 帮助图标

        // 开启光栅按钮：点击事件
        btnStart.setOnClickListener(v -> startRasterOverlay());

        // 关闭光栅按钮：点击事件
        btnStop.setOnClickListener(v -> stopRasterOverlay());

        // 帮助图标：点击播放帮助视频
        ivHelp.setOnClickListener(v -> playHelpVideo());

        // 将头部挂载到适配器，实现头部跟随滚动
        if (categoryAdapter != null) {
            categoryAdapter.setHeaderView(headerView);
        }
    }

    /**
     * 播放光栅使用帮助视频
     */
    private void playHelpVideo() {
        // Passes a title and a fixed video URL as extras to HelpVideoActivity.
        Intent intent = new Intent(getContext(), HelpVideoActivity.class);
        intent.putExtra("videoTitle", "全局光栅使用帮助");
        // 帮助视频URL
        intent.putExtra("helpVideoUrl", "http://203.0.113.10/video/gxhelp.mp4");
        startActivity(intent);
    }

    // 加载缓存数据
    private boolean loadCacheData() {
        // Called from onCreate, which runs after the fragment is attached, so getContext() is not
        // null here.
        SharedPreferences sp = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String cacheData = sp.getString(SP_KEY_VIDEO_DATA, "");
        if (!TextUtils.isEmpty(cacheData)) {
            parseServerData(cacheData);
            // Returns true only when the cached text parsed and produced at least one category; a
            // parse failure leaves categoryList as it was.
            return categoryList != null && categoryList.size() > 0;
        }
        return false;
    }

    // 请求网络数据，无网络时使用本地缓存
    private void loadDataFromNetwork() {
        // When offline with data already shown, the method keeps that data and returns. The error
        // panel appears only when there is nothing to display.
        if (!isNetworkAvailable()) {
            if (categoryList == null || categoryList.size() == 0) {
                handler.sendEmptyMessage(MSG_NO_NETWORK);
            }
            android.util.Log.e("Myfrg1", "无网络，使用本地缓存数据");
            return;
        }

        android.util.Log.e("Myfrg1", "有网络，请求网络数据");
        // A new client is made for each call. The request is enqueued, so its callbacks arrive on
        // an OkHttp worker thread, not the main thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(VIDEO_DATA_URL)
                .get()
                .build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                android.util.Log.e("Myfrg1", "网络请求失败：" + e.getMessage());
                // The failure stays silent when categories, for example from the cache, are
                // already on screen.
                if (categoryList == null || categoryList.size() == 0) {
                    handler.sendEmptyMessage(MSG_NET_ERROR);
                }
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body on this worker thread and closes it, so only
                    // the error branch closes the response explicitly.
                    String jsonData = response.body().string();
                    // 打印服务器返回数据
                    android.util.Log.e("Myfrg1", "服务器返回数据：" + jsonData);
                    // 解析在主线程进行，适配器读取的列表只在主线程改动；失败时保留已显示的缓存分类
                    handler.post(() -> {
                        // A successful parse replaces the list, so a size above 0 here means this
                        // response itself produced categories. A valid but empty result is not
                        // cached; because it leaves the list empty, it shows the parse error
                        // instead.
                        if (parseServerData(jsonData) && categoryList.size() > 0) {
                            // 页面已脱离时跳过写缓存
                            Context context = getContext();
                            if (context != null) {
                                SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                                // apply() writes asynchronously, and only responses that produced
                                // categories are stored.
                                sp.edit().putString(SP_KEY_VIDEO_DATA, jsonData).apply();
                            }
                            handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                        } else if (categoryList.size() == 0) {
                            handler.sendEmptyMessage(MSG_PARSE_ERROR);
                        }
                    });
                } else {
                    response.close();
                    android.util.Log.e("Myfrg1", "服务器响应失败，状态码：" + response.code());
                    if (categoryList == null || categoryList.size() == 0) {
                        handler.sendEmptyMessage(MSG_NET_ERROR);
                    }
                }
            }
        });
    }

    // 解析服务器数据，构建分类-视频列表；全部解析成功才替换categoryList并返回true
    private boolean parseServerData(String jsonData) {
        // jsonData must not be null. Trimming lets leading whitespace pass the brace check below.
        jsonData = jsonData.trim();
        if (TextUtils.isEmpty(jsonData)) {
            android.util.Log.e("Myfrg1", "JSON数据为空");
            return false;
        }
        // Results are collected in a separate list, so categoryList is untouched unless every step
        // succeeds.
        List<VideoCategory> parsedList = new ArrayList<>();

        Gson gson = new Gson();
        try {
            // 仅支持{}包裹的对象格式
            if (!jsonData.startsWith("{")) {
                android.util.Log.e("Myfrg1", "非法JSON格式，仅支持对象格式");
                return false;
            }

            // 校验返回码，code为1才继续
            JsonObject rootJson = gson.fromJson(jsonData, JsonObject.class);
            // A missing code counts as -1. A code that cannot be read as an int throws, and the
            // catch below reports that as a parse failure.
            int code = rootJson.has("code") ? rootJson.get("code").getAsInt() : -1;
            if (code != 1) {
                android.util.Log.e("Myfrg1", "后端返回失败，code：" + code);
                return false;
            }

            // A missing data object yields no categories and no videos, and that still parses
            // successfully into an empty list.
            JsonObject dataJson = rootJson.has("data") ? rootJson.get("data").getAsJsonObject() : new JsonObject();

            // 解析服务器映射
            if (dataJson.has("servers")) {
                // serverMap is replaced as soon as it is read, before any categories are built, so
                // it stays replaced even if a later field throws. The play URLs built below use
                // this new map.
                serverMap = gson.fromJson(dataJson.get("servers"), new TypeToken<Map<String, String>>() {}.getType());
                android.util.Log.e("Myfrg1", "解析服务器映射：" + serverMap);
            }

            // 解析分类列表
            List<JsonObject> categoryJsonList = new ArrayList<>();
            if (dataJson.has("categories")) {
                categoryJsonList = gson.fromJson(dataJson.get("categories"), new TypeToken<List<JsonObject>>() {}.getType());
            }

            // 解析视频列表
            List<JsonObject> videoJsonList = new ArrayList<>();
            if (dataJson.has("list")) {
                videoJsonList = gson.fromJson(dataJson.get("list"), new TypeToken<List<JsonObject>>() {}.getType());
            }

            android.util.Log.e("Myfrg1", "开始构建分类，分类数量：" + categoryJsonList.size() + "，视频数量：" + videoJsonList.size());

            // 构建分类-视频列表
            for (JsonObject categoryJson : categoryJsonList) {
                VideoCategory category = new VideoCategory();
                // key, name, category_key, title, description and server_key must all be present.
                // A missing one makes get return null, and the resulting exception fails the whole
                // parse.
                String categoryKey = categoryJson.get("key").getAsString();
                String categoryName = categoryJson.get("name").getAsString();
                category.setCategoryId(categoryKey);
                category.setCategoryName(categoryName);

                List<VideoItem> videoItemList = new ArrayList<>();
                for (JsonObject videoJson : videoJsonList) {
                    String videoCategoryKey = videoJson.get("category_key").getAsString();
                    if (!videoCategoryKey.equals(categoryKey)) continue;

                    VideoItem videoItem = new VideoItem();
                    // The title is also used as the video id.
                    videoItem.setVideoId(videoJson.get("title").getAsString());
                    videoItem.setVideoTitle(videoJson.get("title").getAsString());
                    videoItem.setVideoDesc(videoJson.get("description").getAsString());
                    videoItem.setServerKey(videoJson.get("server_key").getAsString());
                    // The episode count defaults to 10 when absent.
                    videoItem.setEpisodes(videoJson.has("episodes") ? videoJson.get("episodes").getAsInt() : 10);
                    // The cover is left empty here; the adapter builds cover URLs from serverKey
                    // and title through getCoverImageUrl.
                    videoItem.setVideoCover("");
                    // The stored play URL points to episode 1.
                    videoItem.setVideoUrl(getVideoPlayUrl(videoItem.getVideoTitle(), 1, videoItem.getServerKey()));

                    videoItemList.add(videoItem);
                }

                category.setVideoList(videoItemList);
                parsedList.add(category);
                // 打印每个分类的视频数量
                android.util.Log.e("Myfrg1", "分类：" + categoryName + " (" + categoryKey + ")，视频数量：" + videoItemList.size());
            }
            // The list is cleared and refilled in place, so the adapter, which holds this same
            // list, reflects the change once notified.
            categoryList.clear();
            categoryList.addAll(parsedList);
            android.util.Log.e("Myfrg1", "分类构建完成，总分类数：" + categoryList.size());
            return true;

        } catch (Exception e) {
            android.util.Log.e("Myfrg1", "JSON解析异常：" + e.getMessage());
            return false;
        }
    }

    // 拼接播放地址
    private String getVideoPlayUrl(String title, int episode, String serverKey) {
        // Returns an empty string when the key is blank or not in serverMap, which the card click
        // treats as not playable.
        if (TextUtils.isEmpty(serverKey) || !serverMap.containsKey(serverKey)) return "";
        String encodedTitle = title;
        try {
            // URLEncoder turns spaces into '+', which are then rewritten as %20; a literal '+' in
            // the title was already encoded as %2B and is unaffected. For example, base B, title
            // "a b" and episode 1 give B + "a%20b/1.mp4". No slash is inserted after the base.
            encodedTitle = URLEncoder.encode(title, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the raw title is used.
            android.util.Log.e("Myfrg1", "URL编码失败：" + e.getMessage());
        }
        return serverMap.get(serverKey) + encodedTitle + "/" + episode + ".mp4";
    }

    // 拼接封面URL
    public String getCoverImageUrl(VideoItem videoItem) {
        // Returns an empty string for a null item, a blank or unknown server key, or a blank
        // title; the adapter then shows the bundled cover.
        if (videoItem == null || TextUtils.isEmpty(videoItem.getServerKey()) ||
                !serverMap.containsKey(videoItem.getServerKey()) ||
                TextUtils.isEmpty(videoItem.getVideoTitle())) return "";
        String baseUrl = serverMap.get(videoItem.getServerKey());
        String encodedTitle = videoItem.getVideoTitle();
        try {
            encodedTitle = URLEncoder.encode(videoItem.getVideoTitle(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            android.util.Log.e("Myfrg1", "封面URL编码失败：" + e.getMessage());
        }
        // The cover path repeats the encoded title: base B and title "a b" give B +
        // "a%20b/a%20b.png".
        return baseUrl + encodedTitle + "/" + encodedTitle + ".png";
    }

    // 网络检测
    private boolean isNetworkAvailable() {
        // A detached fragment reports no network.
        if (getContext() == null) return false;
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 开启光栅：校验会员与悬浮窗权限后启动RasterOverlayService
     */

    private void startRasterOverlay() {
        // 会员校验：无有效会员时引导开通
        if (!(Myaplctn.vip > 0 && (Myaplctn.viptime * 1000L - System.currentTimeMillis() > 0))) {
            // Requires vip to be positive and viptime, treated as seconds and multiplied by 1000,
            // to be later than now. Otherwise the text is assigned to Common.dialogcontent before
            // the dialog is created and shown, and the overlay is not started.
            Common.dialogcontent="开通经济版或专业版任意会员，均可使用此功能";
            Dialogaddweixin dlg=new Dialogaddweixin(getContext(), R.style.dialog,2);
            dlg.show();
            return;
        }

        // 检查悬浮窗权限（Android 6.0+ 需手动授予“悬浮窗”权限）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 no runtime check is made. Without the permission, the user is sent to
            // the system settings screen and has to tap start again afterwards.
            if (!Settings.canDrawOverlays(getContext())) {
                Toast.makeText(getContext(), "请先授予悬浮窗权限", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                return;
            }
        }

        // 检查光栅服务是否已启动（避免重复启动）
        boolean isRunning = isServiceRunning();
        // When the service is already running, nothing new is started and only the home screen is
        // opened.
        if (isRunning) {
            Toast.makeText(getContext(), "光栅已在运行中", Toast.LENGTH_SHORT).show();
            // 已运行则直接返回桌面
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            return;
        }

        // 启动光栅服务
        Intent rasterIntent = new Intent(getContext(), RasterOverlayService.class);
        // The service is started first and the home screen is opened after it.
        getContext().startService(rasterIntent);
        Toast.makeText(getContext(), "光栅悬浮窗已启动", Toast.LENGTH_SHORT).show();

        // 跳转到手机桌面
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);

    }

    /**
     * 关闭光栅
     */
    private void stopRasterOverlay() {
        // 1. 检查光栅服务是否运行
        if (isServiceRunning()) {
            // 2. 关闭光栅服务
            Intent rasterIntent = new Intent(getContext(), RasterOverlayService.class);
            // Stops the service only when it is found running; otherwise only a toast is shown.
            getContext().stopService(rasterIntent);
            Toast.makeText(getContext(), "光栅悬浮窗已关闭", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "光栅未启动", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查RasterOverlayService是否运行
     */
    private boolean isServiceRunning() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // On newer Android releases getRunningServices returns only the caller's own services,
            // which still includes RasterOverlayService from this app.
            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : serviceList) {
                // 按类名匹配RasterOverlayService
                if (RasterOverlayService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

}
