// Stand-in for the Lajoin data SDK (com.lajoindata.sdk.entity.PayConfigEntity): the pay setup of an app.
package com.lajoindata.sdk.entity;

public class PayConfigEntity {

    public String appId;
    public String currency;
    public String gameType;
    public String tryPlayTime;

    @Override
    public String toString() {
        return "appId=" + appId + ", currency=" + currency + ", gameType=" + gameType + ", tryPlayTime=" + tryPlayTime;
    }
}
