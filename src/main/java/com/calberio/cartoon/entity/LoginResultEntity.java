/*
 * Serializable login result: user and order ids, two long time values, a VIP id, an expiry flag
 * and a trial play time.
 */
package com.calberio.cartoon.entity;

import java.io.Serializable;

public class LoginResultEntity implements Serializable {
	public String userid;
	public String orderId;
	public long pastTime;
	public long nowTime;
	public int vipId;
	public boolean hasPast = false;
	public int tryPlayTime;

    /**
     * tryPlayTime is left out of this string.
     */
    @Override
    public String toString() {
        return "userid = "+userid+",orderId = "+orderId+",pastTime = "+pastTime+",nowTime = "+nowTime+",vipId = "+vipId+",hasPast = "+hasPast;
    }
}
