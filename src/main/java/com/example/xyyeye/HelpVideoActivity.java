/*
 * Plays a help video in a VideoView, taking the ActionBar title and the video address from the
 * videoTitle and helpVideoUrl intent extras. The video is set up and started only when the address
 * is present and non-empty. The completion listener then restarts it so it loops, and a playback
 * error is reported with a toast. Up navigation finishes the screen, and destroy stops playback.
 */
package com.example.xyyeye;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpVideoActivity extends AppCompatActivity {
    private VideoView videoView;
    private String videoUrl;
    private String videoTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_video);

        // 获取传递过来的数据
        videoTitle = getIntent().getStringExtra("videoTitle");
        videoUrl = getIntent().getStringExtra("helpVideoUrl");

        // 设置ActionBar标题
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(videoTitle != null ? videoTitle : "使用帮助");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 初始化视频播放器
        initVideoPlayer();
    }

    private void initVideoPlayer() {
        videoView = findViewById(R.id.video_view);

        // With no address the view gets no source or controls, but the listeners below are still
        // attached. VideoView holds the early start request until the source is prepared, and the
        // prepared listener also starts it.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);

            // 添加媒体控制器
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);

            // 自动播放
            videoView.start();
        }

        // 添加播放完成监听器
        videoView.setOnCompletionListener(mp -> {
            // 视频播放完成，循环播放
            videoView.start();
        });

        // 添加播放准备完成监听器
        videoView.setOnPreparedListener(mp -> {
            // 视频准备完成，可以开始播放
            mp.start();
        });

        // 添加错误监听器
        videoView.setOnErrorListener((mp, what, extra) -> {
            // 视频播放错误，显示错误信息
            Toast.makeText(this, "视频播放失败，请检查网络连接", Toast.LENGTH_LONG).show();
            // Returning true marks the error handled, so the default error dialog is not shown and
            // the completion listener is not called.
            return true;
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback releases the media player when the screen goes away.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
