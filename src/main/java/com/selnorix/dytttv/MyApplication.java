/*
 * Sets up app-wide services once at process start: networking, preferences, the object database,
 * the player helpers, two local proxy servers and reporting. It also restores the saved user.
 * Other screens reach it through the static accessor for the database and the login and VIP state.
 */
package com.selnorix.dytttv;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dianping.movieheaven.utils.LocalProxyServer;
import com.dianping.movieheaven.utils.M3u8ProxyServer;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.commonsdk.UMConfigure;
import com.selnorix.dytttv.db.MyObjectBox;
import com.selnorix.dytttv.display.DisplayAdaptive;
import com.selnorix.dytttv.model.UserInfo;
import com.selnorix.dytttv.retrofit.RetrofitUtil;
import com.belrovia.XiguaPlayerManager;
import com.xunlei.downloadlib.XLTaskHelper;

import io.objectbox.BoxStore;

public class MyApplication extends Application {

    private static MyApplication instance = null;

    public BoxStore getBoxStore() {
        return boxStore;
    }

    private BoxStore boxStore;

    private UserInfo userInfo;

    /**
     * Returns the instance stored in onCreate; it is null until onCreate has run.
     */
    public static MyApplication app(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // RetrofitUtil is set up before the static instance is assigned, so its init cannot rely
        // on app().
        RetrofitUtil.init(this);
        instance = this;
        PreferenceManager.getInstance().initPreference(this);
        // getBoxStore returns this store, and the history and settings screens use it.
        boxStore = MyObjectBox.builder().androidContext(this).build();
        XiguaPlayerManager.instance(this).initP2p();
        XLTaskHelper.init(this);
        new LocalProxyServer().asyncStart();
        new M3u8ProxyServer().asyncStart();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "dangbei", 1, "");
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Beta.upgradeDialogLayoutId = R.layout.upgrade_dialog;
        DisplayAdaptive.getInstance().init(1280, this);
        // The user is saved as a JSON string under "userInfo"; if it is missing or fails to parse,
        // userInfo stays null and the user counts as logged out.
        String userInfoStr = PreferenceManager.getInstance().getStringValue("userInfo", "");
        if(!TextUtils.isEmpty(userInfoStr)){
            try {
                userInfo = JSON.parseObject(userInfoStr, UserInfo.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isLogin(){
        // Counts as logged in only with a user object that has a non-empty unionid.
        return  userInfo != null && !TextUtils.isEmpty(userInfo.getUnionid());
    }

    public boolean isVip(){
        return userInfo != null && userInfo.isVip();
    }
}
