/*
 * Holder for an installable game's name, label, APK path, images, size, address and VIP flag.
 * GameRemoveFragment passes gameLabel to VirtualCore.uninstallPackage.
 */
package com.calberio.cartoon.entity;

public class GameEntity {
    public String getJson() {
        return "";
    }

	public int id;
	public String gameName = "";
	public String apkName = "";
	public String gameLabel = "";
	public String apkPath = "";
	public String gameImg = "";
    public String gamePoster = "";
	public String gameSize = "";
	public String address = "";
	public boolean isVip = false;





}
