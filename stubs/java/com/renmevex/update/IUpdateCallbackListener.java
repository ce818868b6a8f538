// Stand-in for the renmevex update SDK (com.renmevex.update.IUpdateCallbackListener): receives the answer of
// RenmeVexUpdate.checkUpdate, null when there is no newer version or the check failed.
package com.renmevex.update;

public interface IUpdateCallbackListener {

    void onUpdate(RenmeVexUpdateInfo info);
}
