/*
 * Accumulates elapsed time in the "eyemod" preferences under jxUsedTime, measured with the wall
 * clock in milliseconds. The constructor restores a start time or records one the first time.
 * start() resets the in-memory start, and stop() adds the time since that start to the stored
 * total.
 */
package com.example.xyyeye.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class TrainTimeRecorder {
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_TOTAL_TIME = "jxUsedTime";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private long startTimeMillis;

    public TrainTimeRecorder(Context context) {
        // 获取SharedPreferences实例
        preferences = context.getSharedPreferences("eyemod", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // 尝试从偏好设置中读取开始时间，如果不存在则初始化为当前时间
        startTimeMillis = preferences.getLong(KEY_START_TIME, 0);
        // A stored 0 means there is no start time. The current time is then saved and the total
        // reset to 0, so the first construction, or the first after clear(), begins with an empty
        // total.
        if (startTimeMillis == 0) {
            Log.e("88888888888981","这里是初始化，没有开始时间，然后使用时间为"+preferences.getLong(KEY_TOTAL_TIME, 0));
            startTimeMillis = getCurrentTimeMillis();
            editor.putLong(KEY_START_TIME, startTimeMillis);
            editor.putLong(KEY_TOTAL_TIME, 0); // 初始化总时间为0
            editor.apply();
        }
    }

    // 启动计时
    public void start() {
        // Only the in-memory start changes; the stored start_time keeps the value written by the
        // constructor.
        startTimeMillis = getCurrentTimeMillis();
    }

    // 停止计时并更新总时间
    public void stop() {
        // Elapsed time runs from the last start(), or from the start time loaded in the
        // constructor if start() was not called. For example, start at 10,000 ms and stop at
        // 70,000 ms adds 60,000. startTimeMillis is not reset here.
        long elapsedTime = getCurrentTimeMillis() - startTimeMillis;
        long totalTime = preferences.getLong(KEY_TOTAL_TIME, 0) + elapsedTime;
        Log.e("88888888888991",""+totalTime);
        editor.putLong(KEY_TOTAL_TIME, totalTime);
        editor.apply();
        Log.e("88888888888992",""+preferences.getLong(KEY_TOTAL_TIME, 0));
        Log.e("88888888888993",""+preferences.getLong(KEY_TOTAL_TIME, 0));
    }

    // 获取累计使用时间
    public long getTotalTime() {
        return preferences.getLong(KEY_TOTAL_TIME, 0);
    }
   // 获取开始时间
    public long getStartTimeLong() {
        return preferences.getLong(KEY_START_TIME, 0);
    }
    // 清除记录的数据
    public void clear() {
        editor.remove(KEY_START_TIME);
        editor.remove(KEY_TOTAL_TIME);
        editor.apply();
    }

    // 获取当前系统时间的毫秒数
    private long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
