/*
 * Installs, updates, removes and launches plugin APKs, each kept as "<name>.apk" in the app's
 * private "plugin" directory. Each of these operations runs as a job on a cached thread pool. The
 * file operations report their outcome by posting a message to an internal Handler, which calls
 * the stored install, uninstall or update callback on the thread whose Looper the manager was
 * created on. A failure message carries a two-element list of plugin name and error code.
 * Uninstall also removes the plugin's native library files from the "pluginlib" directory along
 * with their config entries, and startApk hands the APK to GCPluginManager to open its first
 * activity.
 */
package com.calberio.platform.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ryg.dynamicload.platform.internal.GCIntent;
import com.ryg.dynamicload.platform.internal.GCPluginManager;
import com.ryg.platform.utils.GCConfigs;
import com.ryg.platform.utils.GCSoLibManager;
import com.ryg.platform.utils.GCUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PFPluginManager {
	/**
	 * Created lazily by getInstance and then reused; later calls return it with the Context that
	 * was passed the first time.
	 */
	private static PFPluginManager instanceObj;
	private Context context;
	private ExecutorService threadPool;
	/**
	 * Each install, uninstall or update call replaces the stored callback. A result therefore goes
	 * to whichever callback was passed most recently, not necessarily to the call that started the
	 * work.
	 */
	private PFPluginInstallCallback installCB;
	private PFPluginUninstallCallback uninstallCB;
	private PFPluginUpdateCallback updateCB;
	
	/**
	 * 插件安装成功
	 */
	private static final int PLUGIN_INSTALL_SUCCESS = 1;
	/**
	 * 插件安装失败
	 */
	private static final int PLUGIN_INSTALL_FAILED = 2;
	/**
	 * 插件卸载完毕
	 */
	private static final int PLUGIN_UNINSTALL_FINISHED = 3;
	/**
	 * 插件更新成功
	 */
	private static final int PLUGIN_UPDATE_SUCCESS = 4;
	/**
	 * 插件更新失败
	 */
	private static final int PLUGIN_UPDATE_FAILED = 5;
	
	public class PluginInstallErrorCode {
		// io异常
		public static final int IO_EXCEPTION = 1;
		//插件已经安装
		public static final int PLUGIN_EXIST_EXCEPTION = 2;
		//未知异常
		public static final int UNKNOW_EXCEPTION = 3;
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the manager, and that thread must have a Looper. For example, an install that fails with an
	 * IO error arrives with obj = [name, 1] and becomes onInstallPluginFailed(name, 1).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PLUGIN_INSTALL_SUCCESS: {
					String pluginName = (String) msg.obj;
					installCB.onInstallPluginSuccess(pluginName);
					break;
				}
				case PLUGIN_INSTALL_FAILED: {
					List<Object> list = (List<Object>) msg.obj;
					String pluginName = (String) list.get(0);
					int errorCode = (Integer) list.get(1);
					installCB.onInstallPluginFailed(pluginName, errorCode);
					break;
				}
				case PLUGIN_UNINSTALL_FINISHED: {
					String pluginName = (String) msg.obj;
					uninstallCB.onPluginUninstallFinished(pluginName);
					break;
				}
				case PLUGIN_UPDATE_SUCCESS: {
					String pluginName = (String) msg.obj;
					updateCB.onUpdatePluginSuccess(pluginName);
					break;
				}
				case PLUGIN_UPDATE_FAILED: {
					List<Object> list = (List<Object>) msg.obj;
					String pluginName = (String) list.get(0);
					int errorCode = (Integer) list.get(1);
					updateCB.onUpdatePluginFailed(pluginName, errorCode);
					break;
				}
			}
		}
	};
	
    public PFPluginManager(Context mContext) {
        context = mContext;
        // A cached pool runs each submitted job on a free thread or a new one, so several installs
        // or updates can run at once.
        threadPool = Executors.newCachedThreadPool();
    }
    
    public static PFPluginManager getInstance(Context mContext) {
    	if (null == instanceObj) {
    		instanceObj = new PFPluginManager(mContext);
    	}
		return instanceObj;
    }
    
    /**
     * 安装插件
     * @param name 插件包名称
     * @param path 插件apk路径
     * @param callback 安装回调
     */
    public void installApk(final String name, final String path, PFPluginInstallCallback callback) {
    	installCB = callback;
    	threadPool.submit(new Runnable() {
    		public void run() {
				// Every method uses this same path formula, so a plugin is identified only by its
				// name. getDir creates the "plugin" directory if it is missing.
				String apkPath = context.getApplicationContext().getDir("plugin", context.MODE_PRIVATE).getAbsolutePath()
						+ "/"
						+ name
						+ ".apk";
				File apkFile = new File(apkPath);
				
				// An existing file is never overwritten here; that case is reported as
				// PLUGIN_EXIST_EXCEPTION (2), and overwriting is left to updateApk.
				if (!apkFile.exists()) { //插件未存在
					File dir = new File(context.getApplicationContext().getDir("plugin", context.MODE_PRIVATE).getAbsolutePath());
					if (!dir.exists())
						dir.mkdirs();
					InputStream is = null;
					FileOutputStream out = null;
					try {
						is = new FileInputStream(path);
						out = new FileOutputStream(apkPath);
						// Copies in 1024-byte chunks until read returns -1 at the end of the file.
						byte[] buf = new byte[1024];
						int len = 0;
						while((len = is.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
						is.close();
						out.close();
						// Success is posted only after both streams are closed, so the callback
						// sees a complete file.
						android.os.Message msg = android.os.Message.obtain(handler, PLUGIN_INSTALL_SUCCESS, name);
						handler.sendMessage(msg);
					} catch (IOException io) {
						List<Object> list = new ArrayList<Object>();
						list.add(name);
						list.add(PluginInstallErrorCode.IO_EXCEPTION);
						// The partly written copy is deleted so that a later isPluginInstalled or
						// installApk does not take it for an installed plugin.
						apkFile.delete();
						android.os.Message msg = android.os.Message.obtain(handler, PLUGIN_INSTALL_FAILED, list);
						handler.sendMessage(msg);
						io.printStackTrace();
					} catch (Exception e) {
						List<Object> list = new ArrayList<Object>();
						list.add(name);
						list.add(PluginInstallErrorCode.UNKNOW_EXCEPTION);
						apkFile.delete();
						android.os.Message msg = android.os.Message.obtain(handler, PLUGIN_INSTALL_FAILED, list);
						handler.sendMessage(msg);
						e.printStackTrace();
					} finally {
						// These closes run on every path; after a successful copy the streams are
						// already closed.
						if (null != is) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (null != out) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
				} else {//插件已经存在
					List<Object> list = new ArrayList<Object>();
					list.add(name);
					list.add(PluginInstallErrorCode.PLUGIN_EXIST_EXCEPTION);
					Message msg = Message.obtain(handler, PLUGIN_INSTALL_FAILED, list);
					handler.sendMessage(msg);
				}
			}
		});
    }
    
    /**
     * 卸载插件
     * @param name 插件包id名称
     * @param callback 卸载回调
     */
    public void uninstallApk(final String name, PFPluginUninstallCallback callback) {
    	uninstallCB = callback;
    	threadPool.submit(new Runnable() {
    		public void run() {
				//删除配置文件中的so
				String apkPath = context.getApplicationContext().getDir("plugin", context.MODE_PRIVATE).getAbsolutePath()
						+ "/"
						+ name
						+ ".apk";
				// The library names are read from the APK itself, so this must happen before the
				// APK is deleted below.
				ArrayList<String> soName = GCSoLibManager.getSoLoader().getPluginSoLibNames(context, apkPath);
				for (String s : soName) {
					// The config entry is removed for every returned name, including null or empty
					// ones, before the file check.
					GCConfigs.removeSolibConfig(context, s);
					if (s != null && !s.equalsIgnoreCase("")) {
					    // Only the last path segment is kept, and it is looked up in the
					    // "pluginlib" directory. For example, "lib/armeabi/libfoo.so" becomes
					    // "libfoo.so".
					    String[] strs = s.split("/");
					    String str = strs[strs.length -1];
						//删除apk中本地的so
						String path = context.getApplicationContext().getDir("pluginlib", context.MODE_PRIVATE).getAbsolutePath() + "/" + str;
						Log.d("xxx", "卸载插件:" + path);
						File localSo = new File(path);
						if (localSo.exists()) {
							localSo.delete();
						}
						
					}
				}
				//删除插件apk文件
				apkPath = context.getApplicationContext().getDir("plugin", context.MODE_PRIVATE).getAbsolutePath()
						+ "/"
						+ name
						+ ".apk";
				File f = new File(apkPath);
				if (f.exists()) {
					f.delete();
				}
				// The finished message is posted whether or not the files existed or were deleted.
				android.os.Message msg = android.os.Message.obtain(handler, PLUGIN_UNINSTALL_FINISHED, name);
				handler.sendMessage(msg);
			}
		});
    }
    
    /**
     * 更新插件
     * @param name 插件包id名称
     * @param path 插件apk文件路径
     * @param callback 更新回调
     */
    public void updateApk(final String name, final String path, PFPluginUpdateCallback callback) {
    	updateCB = callback;
    	threadPool.submit(new Runnable() {
    		public void run() {
    			// Unlike installApk, there is no existence check: the copy overwrites any file at
    			// this path, or creates one if the plugin was never installed.
    			String apkPath = context.getApplicationContext().getDir("plugin", context.MODE_PRIVATE).getAbsolutePath()
						+ "/"
						+ name
						+ ".apk";
				File dir = new File(context.getApplicationContext().getDir("plugin", context.MODE_PRIVATE).getAbsolutePath());
				if (!dir.exists())
					dir.mkdirs();
				InputStream is = null;
				FileOutputStream out = null;
				try {
					is = new FileInputStream(path);
					out = new FileOutputStream(apkPath);
					byte[] buf = new byte[1024];
					int len = 0;
					while((len = is.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					is.close();
					out.close();
					android.os.Message msg = android.os.Message.obtain(handler, PLUGIN_UPDATE_SUCCESS, name);
					handler.sendMessage(msg);
				} catch (IOException io) {
					List<Object> list = new ArrayList<Object>();
					list.add(name);
					list.add(PluginInstallErrorCode.IO_EXCEPTION);
					android.os.Message msg = android.os.Message.obtain(handler, PLUGIN_UPDATE_FAILED, list);
					handler.sendMessage(msg);
					io.printStackTrace();
				} catch (Exception e) {
					List<Object> list = new ArrayList<Object>();
					list.add(name);
					list.add(PluginInstallErrorCode.UNKNOW_EXCEPTION);
					android.os.Message msg = android.os.Message.obtain(handler, PLUGIN_UPDATE_FAILED, list);
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					try {
						if (null != is) is.close();
						if (null != out) out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    /**
     * 启动插件
     * @param name 插件包名
     */
    public void startApk(String name) {
    	// Launches the plugin with isPrivate set to false.
    	startApk(name, false);
    }
    
    /**
     * 启动插件
     * @param name
     * @param isPrivateAPK  是否要执行私有的插件apk
     */
    public void startApk(final String name, final boolean isPrivateAPK) {
    	threadPool.submit(new Runnable() {
    		public void run() {
				String apkPath = context.getApplicationContext().getDir("plugin", context.MODE_PRIVATE).getAbsolutePath()
					+ "/"
					+ name
					+ ".apk";
				// The plugin must already be installed under this name. The APK is loaded first,
				// then the thread waits one second before reading the package info from the same
				// file.
				GCPluginManager.getInstance(context).loadApk(apkPath);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				PackageInfo info = GCUtils.getPackageInfo(context, apkPath);
				// The activity that gets started is the first one declared in the APK's manifest.
				GCIntent activityIntent = new GCIntent(info.packageName, info.activities[0].name);
				activityIntent.putExtra("apkName", name);
				activityIntent.putExtra("isPrivate", isPrivateAPK);
				
				ArrayList<String> soName = GCSoLibManager.getSoLoader().getPluginSoLibNames(context, apkPath);
				// The native library names travel with the intent as "soLibNames", alongside
				// "apkName" and "isPrivate".
				activityIntent.putStringArrayListExtra("soLibNames", soName);
				
				GCPluginManager.getInstance(context).startPluginActivity(context, activityIntent);
			}
		});
    }
    
    public void hehe(){
    	Log.d("xxx", "hehe");
    }
    /**
     * 停止指定的插包
     * @param name
     */
    public void stopApk(String name) {
		// Unlike the pool-based operations, this runs on the caller's thread and only asks for the
		// plugin to close. The broadcast carries the plugin name in the "name" extra, the same
		// extra that PFPluginBroadcastReceiver reads.
		Intent intent = new Intent();
		intent.setAction("com.calberio.pluginmanager.REQ_CLOSE_APK");
		intent.putExtra("name", name);
		context.sendBroadcast(intent);
	}
    
    /**
     * 判断当前插包是否安装
     * @param pluginName
     * @return
     */
    public boolean isPluginInstalled(String pluginName) {
    	// Reports only whether an APK file exists at the install path, so a file written by
    	// updateApk also counts as installed.
    	String apkPath = context.getApplicationContext().getDir("plugin", context.MODE_PRIVATE).getAbsolutePath()
    			+ "/"
    			+ pluginName
    			+ ".apk";
    	File apk = new File(apkPath);
    	return apk.exists();
    }
}
