// Stand-in for the WeChat open SDK's OAuthErrCode, which no registry serves: the results the app checks.
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK,
    WechatAuth_Err_NormalErr
}
