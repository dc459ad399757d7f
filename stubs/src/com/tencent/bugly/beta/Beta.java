// Stand-in for the Bugly upgrade module, which no registry serves: upgrades are not rebuilt; it only holds the dialog layout id.
package com.tencent.bugly.beta;

public class Beta {
    public static int upgradeDialogLayoutId;
}
