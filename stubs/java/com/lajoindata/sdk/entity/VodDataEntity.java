// Stand-in for the Lajoin data SDK (com.lajoindata.sdk.entity.VodDataEntity): one video-play record.
package com.lajoindata.sdk.entity;

public class VodDataEntity {

    public String vid;
    public String date;
    public String userId;
    public String brand;

    @Override
    public String toString() {
        return "vid=" + vid + ", date=" + date + ", userId=" + userId + ", brand=" + brand;
    }
}
