// Stand-in for the Lajoin data SDK (com.lajoindata.sdk.entity.GameDataEntity): one game-start record.
package com.lajoindata.sdk.entity;

public class GameDataEntity {

    public String gameId;
    public String date;
    public String userId;
    public String brand;
    public int isValid;
    public int isFreePlay;

    @Override
    public String toString() {
        return "gameId=" + gameId + ", date=" + date + ", userId=" + userId + ", brand=" + brand
                + ", isValid=" + isValid + ", isFreePlay=" + isFreePlay;
    }
}
