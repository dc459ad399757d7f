/*
 * Account screen that shows either the signed-in user's profile or a login QR code. bindView reads
 * login and VIP state from MyApplication and switches between the two layouts. When signed out,
 * startAuth fetches and caches a ticket from the server, auth signs a request with it, and the
 * OAuth SDK calls back onAuthGotQrcode, onQrcodeScanned and onAuthFinish. A successful auth code
 * is exchanged for a UserInfo, which is stored before the view is rebound. onResume refreshes the
 * profile, and every request is held in one CompositeSubscription that onDestroy releases.
 */
package com.selnorix.dytttv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.github.yoojia.qrcode.qrcode.QRCodeEncoder;
import com.ta.utdid2.device.UTDevice;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.selnorix.dytttv.model.UserInfo;
import com.selnorix.dytttv.retrofit.RetrofitUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import reco.frame.tv.TvBitmap;
import reco.frame.tv.view.TvButton;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class MineActivity extends BaseActivity implements OAuthListener {
    private static final String TAG = "MineActivity";

    private ImageView ivVipQrCode;
    //wechat
    private ImageView ivQrcode;
    private TextView tvTip;
    private View viewTip;
    private ImageView ivHead;
    private TvButton btnLogout;
    private TextView tvName;
    private TextView tvVipTip;
    private TextView tvBuyVipTip;


    RelativeLayout layoutInfo, layoutLogin;
    /**
     * Collects every network subscription so onDestroy can cancel them together and no result is
     * delivered to views after the activity is gone.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine);
        layoutInfo = (RelativeLayout) findViewById(R.id.layout_info);
        layoutLogin = (RelativeLayout) findViewById(R.id.layout_login);

        viewTip = findViewById(R.id.view_tip);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        ivQrcode = (ImageView) findViewById(R.id.iv_login_qrcode);

        tvName = (TextView) findViewById(R.id.tv_name);
        ivHead = (ImageView) findViewById(R.id.iv_head);

        tvVipTip = (TextView) findViewById(R.id.tv_vip_tip);
        tvBuyVipTip = (TextView) findViewById(R.id.tv_buy_vip_tip);
        ivVipQrCode = (ImageView) findViewById(R.id.iv_vip_qrcode);

        btnLogout = (TvButton) findViewById(R.id.btn_logout);
        // Logging out clears the user info in MyApplication and rebinds, which shows the login
        // layout and starts a new QR login.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.app().setUserInfo(null);
                bindView();
            }
        });

        bindView();
    }

    /**
     * Runs again after every login, logout and profile refresh. For this reason each branch sets
     * the visibility of the views it switches instead of relying on their previous state.
     */
    private void bindView() {
        if (MyApplication.app().isLogin()) {
            layoutInfo.setVisibility(View.VISIBLE);
            layoutLogin.setVisibility(View.GONE);

            if (MyApplication.app().isVip()) {
                tvVipTip.setVisibility(View.VISIBLE);
                ivVipQrCode.setVisibility(View.GONE);
                tvBuyVipTip.setVisibility(View.GONE);
            } else {
                tvVipTip.setVisibility(View.GONE);
                ivVipQrCode.setVisibility(View.VISIBLE);
                tvBuyVipTip.setVisibility(View.VISIBLE);

                // Non-VIP users get a 200x200 QR code with no padding or margin. Its URL carries
                // their unionid and access token as query parameters.
                Bitmap qrCodeImage = new QRCodeEncoder.Builder()
                        .width(200)
                        .height(200)
                        .paddingPx(0)
                        .marginPt(0)
                        .build()
                        .encode("https://vendor.example/tvpay?userId="
                                + MyApplication.app().getUserInfo().getUnionid()
                                + "&_token=" + MyApplication.app().getUserInfo().getAccess_token());
                ivVipQrCode.setImageBitmap(qrCodeImage);
            }
            UserInfo userInfo = MyApplication.app().getUserInfo();
            TvBitmap.create(this).display(ivHead, userInfo.getHeadimgurl());
            tvName.setText(userInfo.getNickname());
        } else {
            layoutInfo.setVisibility(View.GONE);
            layoutLogin.setVisibility(View.VISIBLE);
            // While the user is signed out, each bindView call restarts the QR login.
            startAuth();
        }

    }

    /**
     * Server-issued ticket used to sign auth requests. It is kept after the first fetch, so later
     * retries skip the network call.
     */
    String sdk_ticket;

    /**
     * Fetches the ticket only when none is cached. A failed fetch shows a toast and closes the
     * screen, because auth cannot sign a request without the ticket.
     */
    private void startAuth() {
        if (TextUtils.isEmpty(sdk_ticket)) {
            subscriptions.add(RetrofitUtil.getService()
                    .wechatLoginGetTicket()
                    .compose(RetrofitUtil.<String>applySchedulers())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String ticket) {
                            sdk_ticket = ticket;
                            auth();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Toast.makeText(MineActivity.this, "拉取登录信息失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }));
        } else {
            auth();
        }
    }

    private void auth() {
        // Stops any auth still running before starting a new one, since retries from onAuthFinish
        // call this method again.
        DiffDevOAuthFactory.getDiffDevOAuth().stopAuth();
        String appid = "YOUR_WECHAT_APP_ID";
        String noncestr = String.valueOf(System.currentTimeMillis());
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature input is the four key=value pairs joined with & in alphabetical key order.
        // encryptToSHA turns it into a 40-character hex string.
        String signSource = "appid=" + appid + "&noncestr=" + noncestr + "&sdk_ticket=" + sdk_ticket + "&timestamp=" + timestamp;
        DiffDevOAuthFactory.getDiffDevOAuth().auth(appid, "snsapi_userinfo", noncestr, timestamp, encryptToSHA(signSource), this);
    }

    @Override
    public void onAuthGotQrcode(String data, byte[] bytes) {
        if (bytes != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bmp == null) {
                Log.e(TAG, "onAuthGotQrcode, decode bitmap is null");
            } else {
                ivQrcode.setImageBitmap(bmp);
                viewTip.setVisibility(View.GONE);
                tvTip.setVisibility(View.GONE);
                ivQrcode.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onQrcodeScanned() {
        viewTip.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String code) {
        // On success the auth code and the device id go to the server. The returned UserInfo is
        // saved as JSON under "userInfo", set on the app, and shown. If the server call fails, a
        // new QR code is requested with the cached ticket.
        if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
            subscriptions.add(RetrofitUtil.getService()
                    .weChatLogin(code, UTDevice.getUtdid(this))
                    .compose(RetrofitUtil.<UserInfo>applySchedulers())
                    .subscribe(new Action1<UserInfo>() {
                        @Override
                        public void call(UserInfo userInfo) {
                            PreferenceManager.getInstance().saveString("userInfo", JSON.toJSONString(userInfo));
                            MyApplication.app().setUserInfo(userInfo);
                            bindView();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Toast.makeText(MineActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                            auth();
                        }
                    }));
        } else {
            Toast.makeText(this, "登录失败，正在刷新二维码", Toast.LENGTH_LONG).show();
            ivQrcode.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
            viewTip.setVisibility(View.GONE);
            startAuth();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests first, then removes all SDK listeners, including this activity,
        // and detaches the SDK.
        subscriptions.unsubscribe();
        DiffDevOAuthFactory.getDiffDevOAuth().removeAllListeners();
        DiffDevOAuthFactory.getDiffDevOAuth().detach();
    }

    //算法
    public static String encryptToSHA(String info) {
        // Hashes the string's bytes, in the platform default charset, with SHA-1 and returns
        // lower-case hex through byte2hex. The 20 digest bytes give 40 characters.
        byte[] digest = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(info.getBytes());
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byte2hex(digest);
    }

    /**
     * Turns each byte into two lower-case hex digits. Masking with 0xFF turns byte -1 into 255,
     * which gives "ff". A one-digit result such as "a" for 10 is padded to "0a".
     */
    public static String byte2hex(byte[] b) // 二进制转字符串
    {
        String hex = "";
        String part = "";
        for (int n = 0; n < b.length; n++) {
            part = Integer.toHexString(b[n] & 0xFF);
            if (part.length() == 1) {
                hex += ("0" + part);
            } else {
                hex += part;
            }
        }
        return hex;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the profile from the server on each resume while signed in. Success replaces
        // the user info, and any error clears it, which sends bindView to the login layout.
        if (MyApplication.app().isLogin()) {
            UserInfo userInfo = MyApplication.app().getUserInfo();
            subscriptions.add(RetrofitUtil.getService()
                    .getUserInfo(userInfo.getUnionid(), userInfo.getAccess_token())
                    .compose(RetrofitUtil.<UserInfo>applySchedulers())
                    .subscribe(new Action1<UserInfo>() {
                        @Override
                        public void call(UserInfo userInfo) {
                            MyApplication.app().setUserInfo(userInfo);
                            bindView();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            MyApplication.app().setUserInfo(null);
                            bindView();
                        }
                    }));
        }
    }
}
