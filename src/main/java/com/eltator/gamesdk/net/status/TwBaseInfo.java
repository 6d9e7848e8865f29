/*
 * Keeps process-wide SDK settings and the current login result in static fields that any class
 * reads and writes directly, with no accessors or locking.
 */
package com.eltator.gamesdk.net.status;

import android.content.Context;

import com.eltator.gamesdk.net.model.LoginReturn;

public class TwBaseInfo {
    public static int screenOrientation = 1;
    public static final String gVersion = "3.3.2";
    public static String gAppId = "";
    public static String gAppKey = "";
    public static String gWXAppId = "";
    public static String gQQAppId = "";
    public static Context gContext = null;
    public static String gChannelId = null;
    public static String gTencentMtype = "68";//腾讯渠道默认的mtype为68
    public static String gIMSI = null;
    public static final int QQ = 1;
    public static final int WX = 2;
    public static int gTencentLoginType = 0;//腾讯登录方式的标识 0：默认状态，1：qq登录 ，2：微信登录
    public static int isHaveAccountUpgrade = 0;//默认不显示账号升级


    /**
     * volatile makes a reassignment of this reference visible to other threads, but setter calls
     * on the shared LoginReturn itself get no such guarantee; it starts as an empty bean rather
     * than null.
     */
    public static volatile LoginReturn gSessionObj = new LoginReturn();


}
