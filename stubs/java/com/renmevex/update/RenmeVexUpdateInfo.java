// Stand-in for the renmevex update SDK (com.renmevex.update.RenmeVexUpdateInfo): a newer version offered by the server.
package com.renmevex.update;

public class RenmeVexUpdateInfo {

    private final String appUrl;
    private final String appDesc;

    public RenmeVexUpdateInfo(String appUrl, String appDesc) {
        this.appUrl = appUrl;
        this.appDesc = appDesc;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppDesc() {
        return appDesc;
    }
}
