/*
 * Holds a mutable set of account and session values plus two nested beans, ConfigBean and
 * IsForceBean, exposed only through plain getters and setters; nothing here validates, converts or
 * derives a value. Each field starts as null (strings, beans, lists) or 0 (ints) until a setter,
 * or whatever code fills the bean, assigns it. TwBaseInfo keeps one shared instance in its
 * volatile gSessionObj field, so readers of that instance see whatever was last set on it. The
 * toString methods only build debug text.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

public class LoginReturn extends BaseData {

    private String uname;
    /**
     * Stored as given by the setter; toString leaves this field out, so logging the object does
     * not print it.
     */
    private String pwd;
    private String uid;
    private String bindPhone;
    private String sessionid;
    private String fcm;
    /**
     * Null until setConfig is called, so a caller reading getConfig() must check for null before
     * reaching into ConfigBean.
     */
    private ConfigBean config;
    /**
     * is_account_up and is_verify are raw ints with no range check; a value that was never set
     * reads as 0.
     */
    private int is_account_up;
    private int is_verify;
    /**
     * Null until setIs_force is called; the nested bean is never created here.
     */
    private IsForceBean is_force;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public int getIs_account_up() {
        return is_account_up;
    }

    public void setIs_account_up(int is_account_up) {
        this.is_account_up = is_account_up;
    }

    public int getIs_verify() {
        return is_verify;
    }

    public void setIs_verify(int is_verify) {
        this.is_verify = is_verify;
    }

    public IsForceBean getIs_force() {
        return is_force;
    }

    public void setIs_force(IsForceBean is_force) {
        this.is_force = is_force;
    }

    @Override
    public String toString() {
        // Quotes uname, uid and sessionid but prints bindPhone and fcm unquoted, so a null shows
        // as 'null' in the first group and as null in the second; nested beans print through their
        // own toString.
        return "LoginReturn{" +
                "uname='" + uname + '\'' +
                ", uid='" + uid + '\'' +
                ", bindPhone=" + bindPhone +
                ", sessionid='" + sessionid + '\'' +
                ", fcm=" + fcm +
                ", config=" + config +
                ", is_account_up=" + is_account_up +
                ", is_verify=" + is_verify +
                ", is_force=" + is_force +
                '}';
    }

    /**
     * Holds two ints, login and p, both 0 until set, with no logic beyond accessors.
     */
    public static class IsForceBean {
        private int login;
        private int p;

        public int getLogin() {
            return login;
        }

        public void setLogin(int login) {
            this.login = login;
        }

        public int getP() {
            return p;
        }

        public void setP(int p) {
            this.p = p;
        }

        @Override
        public String toString() {
            // Only p is written into the string; login does not appear in it.
            return "IsForceBean{" +
                    ", p=" + p +
                    '}';
        }
    }

    /**
     * Mixes int and String fields: show_gift and show_kf are Strings, so callers compare text,
     * whereas show_fr and webLeiXing are ints that default to 0.
     */
    public static class ConfigBean {

        private int show_fr;
        private String pptype;
        private String game_env;
        private String welcome_img;
        private String float_window_icon;
        private String window_top_bg;
        private String UIType;
        private String UIForce;
        private String right_in;
        private String game_type;
        private int webLeiXing;
        private String show_gift;
        private String show_kf;
        /**
         * Declared as List<?>, so elements come back as Object and a caller must cast or inspect
         * them; either list is null when never set.
         */
        private List<?> localPushArr;
        private List<?> xiuLi;

        public String getShow_gift() {
            return show_gift;
        }

        public void setShow_gift(String show_gift) {
            this.show_gift = show_gift;
        }

        public String getShow_kf() {
            return show_kf;
        }

        public void setShow_kf(String show_kf) {
            this.show_kf = show_kf;
        }

        public int getShow_fr() {
            return show_fr;
        }

        public void setShow_fr(int show_fr) {
            this.show_fr = show_fr;
        }

        public String getPptype() {
            return pptype;
        }

        public void setPptype(String pptype) {
            this.pptype = pptype;
        }

        public String getGame_env() {
            return game_env;
        }

        public void setGame_env(String game_env) {
            this.game_env = game_env;
        }

        public String getWelcome_img() {
            return welcome_img;
        }

        public void setWelcome_img(String welcome_img) {
            this.welcome_img = welcome_img;
        }

        public String getFloat_window_icon() {
            return float_window_icon;
        }

        public void setFloat_window_icon(String float_window_icon) {
            this.float_window_icon = float_window_icon;
        }

        public String getWindow_top_bg() {
            return window_top_bg;
        }

        public void setWindow_top_bg(String window_top_bg) {
            this.window_top_bg = window_top_bg;
        }

        public String getUIType() {
            return UIType;
        }

        public void setUIType(String UIType) {
            this.UIType = UIType;
        }

        public String getUIForce() {
            return UIForce;
        }

        public void setUIForce(String UIForce) {
            this.UIForce = UIForce;
        }

        public String getRight_in() {
            return right_in;
        }

        public void setRight_in(String right_in) {
            this.right_in = right_in;
        }

        public String getGame_type() {
            return game_type;
        }

        public void setGame_type(String game_type) {
            this.game_type = game_type;
        }

        public int getWebLeiXing() {
            return webLeiXing;
        }

        public void setWebLeiXing(int webLeiXing) {
            this.webLeiXing = webLeiXing;
        }

        /**
         * Returns the very list reference passed to the setter, not a copy, so changes made
         * through it are seen by every holder of that reference.
         */
        public List<?> getLocalPushArr() {
            return localPushArr;
        }

        public void setLocalPushArr(List<?> localPushArr) {
            this.localPushArr = localPushArr;
        }

        public List<?> getXiuLi() {
            return xiuLi;
        }

        public void setXiuLi(List<?> xiuLi) {
            this.xiuLi = xiuLi;
        }
    }
}
