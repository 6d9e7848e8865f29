package com.eltator.gamesdk.net.model;

/*服务器应答的公共部分：ret 为 0 表示成功，否则 msg 为错误信息*/
public class BaseData {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
