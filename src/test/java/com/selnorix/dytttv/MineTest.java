/*
 * Checks the account screen's QR login flow against a fake auth SDK that records each auth request
 * and its listeners. Each test opens the screen by deep link and waits for the first auth request.
 * It then drives the activity's auth callbacks directly and checks views, the stored user and the
 * request list. The shared request list and the stored user are reset after every test, so each
 * test starts logged out with no recorded requests.
 */
package com.selnorix.dytttv;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnorix.dytttv.model.UserInfo;
import com.selnorix.dytttv.retrofit.RetrofitUtil;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.*;

public class MineTest extends AppTestBase {
    /** Auth requests: appId, scope, noncestr, timestamp, signature. */
    private final List<String[]> calls = DiffDevOAuthFactory.getDiffDevOAuth().getRequests();

    @After
    public void logOut() {
        // Clearing both the stored preference and the in-memory user keeps a login from one test
        // from carrying into the next.
        PreferenceManager.getInstance().remove("userInfo");
        MyApplication.app().setUserInfo(null);
        // The tests wait for this list to fill after opening the screen, so it is the live list;
        // clearing it means each test's index 0 is its own first request.
        calls.clear();
        DiffDevOAuthFactory.getDiffDevOAuth().removeAllListeners();
    }

    /** Account: ticket, signed auth, QR, scan tip, login with user stored and pay QR shown, logout. */
    @Test
    public void qrLoginAndLogout() {
        MineActivity a = mine();
        waitFor(() -> !calls.isEmpty());
        String[] c = calls.get(0);
        // The ticket is 36 characters of lower-case hex digits and hyphens, the length and
        // alphabet of a hyphenated UUID.
        assertTrue(a.sdk_ticket.matches("[0-9a-f-]{36}"));
        // The sign covers appid, noncestr, sdk_ticket and timestamp in alphabetical key order,
        // joined with "&", taken from request fields 0, 2 and 3 plus the ticket, and must equal
        // field 4.
        assertEquals(MineActivity.encryptToSHA("appid=" + c[0] + "&noncestr=" + c[2] + "&sdk_ticket="
                + a.sdk_ticket + "&timestamp=" + c[3]), c[4]);
        assertSame(a, DiffDevOAuthFactory.getDiffDevOAuth().getListeners().get(0));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x8 PNG is encoded so the QR callback gets decodable bytes and the image view
        // ends up holding a bitmap.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        a.onAuthGotQrcode("qr", png.toByteArray());
        assertTrue(shown(a, R.id.iv_login_qrcode));
        assertNotNull(bitmap(a, R.id.iv_login_qrcode));
        a.onQrcodeScanned();
        assertTrue(shown(a, R.id.tv_tip));

        UserInfo u = login(a, "code1");
        assertEquals("微信用户code1", "" + ((TextView) a.findViewById(R.id.tv_name)).getText());
        assertTrue(PreferenceManager.getInstance().getStringValue("userInfo", "").contains(u.getUnionid()));
        assertTrue(shown(a, R.id.iv_vip_qrcode));
        Bitmap pay = bitmap(a, R.id.iv_vip_qrcode);
        assertEquals("200x200", pay.getWidth() + "x" + pay.getHeight());
        assertFalse(shown(a, R.id.tv_vip_tip));

        a.findViewById(R.id.btn_logout).performClick();
        assertTrue(shown(a, R.id.layout_login));
        // The logout starts a fresh auth request, so a second request is recorded after the first
        // one from opening.
        assertEquals(2, calls.size());
    }

    /** Account rule: the sign is the lower-case SHA-1 hex, every byte zero-padded. */
    @Test
    public void sha1Sign() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MineActivity.encryptToSHA("abc"));
        // 0x0a becomes "0a" rather than "a", and -1 becomes "ff", which shows that bytes are read
        // unsigned.
        assertEquals("0aff", MineActivity.byte2hex(new byte[]{0x0a, -1}));
    }

    /** Account errors: failed auth toasts, hides the QR, restarts auth; failed ticket toasts and closes. */
    @Test
    public void authAndTicketFailures() {
        MineActivity a = mine();
        waitFor(() -> calls.size() == 1);
        a.onAuthFinish(OAuthErrCode.WechatAuth_Err_NormalErr, null);
        assertToast("登录失败，正在刷新二维码");
        assertFalse(shown(a, R.id.iv_login_qrcode));
        // The failed auth restarts auth at once, adding a second request to the one made on
        // opening.
        assertEquals(2, calls.size());

        // Not a closed port: the call adapter would use a ticket stored by an earlier test.
        RetrofitUtil.HOST = server.host() + "none/";
        MineActivity b = mine();
        // With no ticket to fetch, the screen closes itself, so the test waits for it to be
        // finishing.
        waitFor(b::isFinishing);
        assertEquals("拉取登录信息失败", ShadowToast.getTextOfLatestToast());
    }

    /** Account resume refresh: a VIP sees the tip and no pay QR; a token the server doesn't know logs out. */
    @Test
    public void resumeRefresh() {
        ActivityController<MineActivity> c = open("dytttv://mine");
        MineActivity a = c.get();
        waitFor(() -> !calls.isEmpty());
        // The server marks this user as VIP; the screen only learns of it on the next resume.
        server.setVip(login(a, "code2").getUnionid(), true);
        // A pause and resume triggers the refresh of the user's details from the server.
        c.pause().resume();
        waitFor(() -> shown(a, R.id.tv_vip_tip));
        assertFalse(shown(a, R.id.iv_vip_qrcode));

        // An unknown token makes the refresh fail, which logs the user out and shows the login
        // layout again.
        MyApplication.app().getUserInfo().setAccess_token("stale");
        c.pause().resume();
        waitFor(() -> shown(a, R.id.layout_login));
        assertFalse(MyApplication.app().isLogin());
    }

    private static MineActivity mine() {
        return AppTestBase.<MineActivity>open("dytttv://mine").get();
    }

    private static UserInfo login(MineActivity a, String code) {
        // A successful auth with this code logs in, and the name shown is built from it, as in
        // "微信用户code1". The helper returns once the info layout is visible.
        a.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, code);
        waitFor(() -> shown(a, R.id.layout_info));
        return MyApplication.app().getUserInfo();
    }

    private static boolean shown(MineActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Bitmap bitmap(MineActivity a, int id) {
        // Assumes the image view holds a BitmapDrawable; any other drawable fails with a
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }
}
