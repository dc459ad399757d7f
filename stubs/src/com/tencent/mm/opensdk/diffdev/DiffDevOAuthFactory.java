// Stand-in for the WeChat open SDK's DiffDevOAuthFactory, which no registry serves: hands out one shared DiffDevOAuth.
package com.tencent.mm.opensdk.diffdev;

public class DiffDevOAuthFactory {
    private static final DiffDevOAuth INSTANCE = new DiffDevOAuth();

    public static DiffDevOAuth getDiffDevOAuth() {
        return INSTANCE;
    }
}
