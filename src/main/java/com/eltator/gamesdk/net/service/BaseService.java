/*
 * Defines fixed endpoint URL constants on top of HttpUtility; the public ones can be read from
 * anywhere, while LOG_URL and PAY_WFT_WAY are protected and so reachable only from this package
 * and from subclasses.
 */
package com.eltator.gamesdk.net.service;

import com.eltator.gamesdk.net.net.HttpUtility;

public class BaseService extends HttpUtility {
    public static final String BASE_URL = "https://account.example/passport.php";
    public static final String SDKERRORLOG_URL = "http://service.example/log/sdkErrorLog.php";
    public static final String DATAS_URL = "https://portal.example/api/mobile/sdk_passport.php";

protected static final String LOG_URL = "http://service.example/log/sdklog.php";
    public static final String BASE_PAY_URL = "https://payment.example/api/sdk_v4/index.php";
    public static final String URL_GETTOKEN = "https://service.example/user/getToken/";
    public static final String BASE_DATAUP_URL = "https://account.example/user/getUserInfo/";
    protected static final String PAY_WFT_WAY = "http://service.example/p_change.php";
    public static final String SY_TOUTIAO_GET_ORDER="http://adapi.example/api/sy_toutiao_get_order.php";
    // 平台状态 url
    public static final String BASE_PLATFORMSTATE = "http://service.example/state.php";

}
