/*
 * Holds process-wide static account and server config values. MainActivity fills them from
 * preferences at launch and overwrites them from the server reply.
 */
package com.example.xyyeye;

import android.app.Application;

public class Myaplctn extends Application {

    public static int vip;
    public static int uid;
    public static String username;
    public static String winxinhao;
    public static int paycod=8;

    public static int dangercod;
    public static int litishow;
    public static long viptime;
    public static long paytime;
    public static long usedtime; //累计使用时间
    public static boolean iswxl=false;
    public static int isshowmianze=0;
    public static boolean isshowgm=true;
}
