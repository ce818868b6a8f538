// Stand-in for VirtualApp's com.lody.virtual.remote.InstallResult: the outcome of VirtualCore.installPackage.
package com.lody.virtual.remote;

public class InstallResult {

    public boolean isSuccess;
    public String packageName;
    public String error;
}
