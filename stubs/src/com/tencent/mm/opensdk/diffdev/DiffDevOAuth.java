// Stand-in for the WeChat open SDK's QR sign-in object, which no registry serves: the sign-in service is not rebuilt, so auth only keeps the listener and the request.
package com.tencent.mm.opensdk.diffdev;

import java.util.ArrayList;
import java.util.List;

public class DiffDevOAuth {
    private final List<OAuthListener> listeners = new ArrayList<>();
    /** Each auth request as the service would receive it: appId, scope, nonceStr, timeStamp, signature. */
    private final List<String[]> requests = new ArrayList<>();

    public boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature,
                        OAuthListener listener) {
        requests.add(new String[]{appId, scope, nonceStr, timeStamp, signature});
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return true;
    }

    /** No session runs here, so there is nothing to stop. */
    public void stopAuth() {
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    /** Nothing is attached here. */
    public void detach() {
    }

    public List<OAuthListener> getListeners() {
        return listeners;
    }

    public List<String[]> getRequests() {
        return requests;
    }
}
