/*
 * Holds the logged-in user's fields and VIP flag, with a getter and setter for each field.
 */
package com.selnorix.dytttv.model;

/**
 * The logged-in user, parsed from the API by Gson and stored as JSON by fastjson.
 */
public class UserInfo {
    private String unionid;
    /**
     * The underscored name matches the JSON key both ways. Gson maps by field name, and fastjson
     * maps by the getAccess_token and setAccess_token names, so renaming either the field or its
     * accessors would break one side.
     */
    private String access_token;
    private String nickname;
    private String headimgurl;
    private boolean vip;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
