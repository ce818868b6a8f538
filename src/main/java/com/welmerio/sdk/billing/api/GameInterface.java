/*
 * Runs a game's billing flow through an external app-center package. initializeApp stores the
 * game's identity and shows a loading dialog. It then fetches a boot address and then a
 * server-address list on a background handler thread, and arms a 35-second fallback that reports
 * the user id through IAppUidCallback. Main-handler message 100 then either launches the
 * app-center main activity, if that package is installed, or downloads its installer. Purchases
 * (doBilling, doMonthBilling) start the app-center payment activity, and payReceiver turns the
 * returned broadcasts into callbacks, sometimes starting threads that poll the order-result URL.
 * All state is static and shared between the main looper, the handler thread and worker threads,
 * so initializeApp must run before any other call.
 */
package com.welmerio.sdk.billing.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerio.sdk.billing.download.FileDownloader;
import com.welmerio.sdk.billing.download.FileDownloaderHttp;
import com.welmerio.sdk.billing.download.MD5;
import com.welmerio.sdk.billing.download.PackageUtils;
import com.welmerio.sdk.billing.utils.Check;
import com.welmerio.sdk.billing.utils.GlobalData;
import com.welmerio.sdk.billing.utils.ResourcesUtils;
import com.welmerio.sdk.billing.utils.SdkLoger;
import com.welmerio.sdk.billing.utils.net.ConnectPost;
import com.welmerio.sdk.billing.utils.net.NetworkConnect;
import com.welmerio.sdk.billing.utils.net.ParseJson;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏计费操作类
 */
public class GameInterface {

	
	
	/**
	 * Receives the user id found during initializeApp. It can be reached both from main-handler
	 * message 101 and from the general broadcast, so it may be called more than once per
	 * initialization.
	 */
	public interface IAppUidCallback{
		/**
		 * 查询状态回调
		 * @param resultCode
		 * 0-代表成功，其他状态代表不成功。
		 * 1-长期没有查询到注册渠道的信息，请查看文档，后台加上相关渠道
		 * @param appUserId appUserId若返回0，请查询游戏帮助文档，确认注册信息
		 */
		public void onResult(int resultCode, String appUserId);
	}
	
	/**
	 * Result channel for doBilling. The billingIndex passed back is the static one from the latest
	 * doBilling call, except for code 7, which passes null. The message is the merchant order
	 * string joined to the sequence id or error text with '|'.
	 */
	public interface IPayCallback{
		/**
		 * 交易状态回调
		 * @param resultCode 错误码
		 * 0-订单生成，支付成功
		 * 2-订单生成，等待支付结果超时
		 * 3-订单生成，无法查询支付状态
		 * 6-计费参数传递错误
		 * 7-订单生成失败
		 * -1-用户点击取消按钮或Back键直接取消购买
		 * @param billingIndex 计费点代码
		 * @param message 附加信息
		 */
		public void onResult(int resultCode, String billingIndex, Object message);
	}
	
	/**
	 * Delivered by MonthAuthTask from onPostExecute. Besides the listed codes, retCode can be any
	 * number the server puts in its returncode field.
	 */
	public interface IAuthCallback{
		/**
		 * 包月游戏认证回调
		 * @param retCode 返回码
		 * 0 认证成功
		 * 1 网络连接失败
		 * 2 认证服务器通讯失败
		 * 3 认证失败
		 * -1 认证接口参数错误
		 * 
		 * @param desc 描述信息
		 */
		public void onResult(int retCode, String desc);
		
	}
	
	/**
	 * Result channel for doMonthBilling. It is fed by the month broadcast and by queryMonthResult
	 * on a polling thread, so it is not always called on the same thread.
	 */
	public interface IMonthPayback{
		/**
		 * 包月交易状态回调
		 * @param resultCode 错误码
		 * 0-支付成功
		 * 2-订单生成，等待支付结果超时
		 * 3-订单生成，无法查询支付状态
		 * 7-订单生成失败
		 * -1-用户点击取消按钮或Back键直接取消购买
		 * @param message 附加信息，callback|错误原因
		 */
		public void onResult(int resultCode, String message);
	}
	
	/**
	 * Activity given to initializeApp; used to build the dialog, launch the app center and finish
	 * the game after an installer is handed off.
	 */
	static Activity activity;
	/**
	 * Application context, used for receiver registration and for launches outside an activity,
	 * which is why those intents carry FLAG_ACTIVITY_NEW_TASK.
	 */
	static Context appContext;
	/**
	 * 游戏ID
	 */
	static int gameId = 0;
	/**
	 * 游戏名称
	 */
	private static String gameName = "";	
	/**
	 * Stored by initializeApp and copied as extras into every payment intent.
	 */
	private static String provider = "";
	private static String serviceTel = "";
	
	/**
	 * 游戏计费点
	 */
	static String billingName = "";
	/**
	 * Only one prop callback is held; a later doBilling replaces it, so polls still running for an
	 * earlier order report to the newest callback.
	 */
	static IPayCallback payCallback;
	/**
	 * Index of the latest doBilling call, returned with every prop result, including results of
	 * polls started earlier.
	 */
	static String billingIndex;
	
	/**
	 * Opened in initializeApp; holds the isActivate and isFirstStart flags. Until then it is null.
	 */
	static SharedPreferences prefs  = null;
	/**
	 * Content view of progressDialog, holding the spinner, the overlay image and progressText.
	 */
	private static RelativeLayout rootLayout;
	
	/**
	 * Case 105 sets its progress and compares it with getMax() to detect a finished download.
	 */
	static ProgressBar progressBar;
	private static TextView progressText;
	/**
	 * Created per download by URL scheme: http URLs use FileDownloader, https URLs use
	 * FileDownloaderHttp.
	 */
	static FileDownloader fileDownloader = null;	
	static FileDownloaderHttp fileDownloaderHttp = null;	
	/**
	 * Value returned by download(), used as the divisor of the percentage in case 105.
	 */
	static int totalSize;
	/**
	 * Local installer path: the updateCache directory plus the last segment of the download URL.
	 */
	private static String apkPath;	
	private static String downloadProgressPrefix = "下载游戏大厅，已完成：";
	private static String downloadProgressSuffix = "，完成后请重启游戏";
			
	/**
	 * Maps an order's sequence id to the phone number from its code-2 broadcast; queryPayResult
	 * reads it after an anonymous success.
	 */
	static HashMap<String, String> sequenceTelephones = new HashMap<String, String>();
	
	/**
	 * Loaded from the isFirstStart preference and forwarded to the app-center activity.
	 */
	private static boolean gameFirstStart = true;
	/**
	 * 是否匿名
	 */
	static boolean isAnonymous = false;
	/**
	 * 用户名
	 */
	static String userName = "";
	/**
	 * 启动标志
	 */
	private static boolean statsStarted = false;
	/**
	 * 用户ID查询回调
	 */
	private static IAppUidCallback appUidCallback;
	
	/**
	 * 包月计费回调
	 */
	static IMonthPayback monthPayback;
	/**
	 * Merchant order strings of the latest calls; only the code-7 branches read them, since those
	 * branches read no extra from the intent.
	 */
	private static String payExtStr;
	private static String monthExtStr;
	/**
	 * Built and shown in initializeApp, then dismissed by message 101, by the general broadcast or
	 * by finishAllDialog.
	 */
	private static Dialog progressDialog;
	/**
	 * 后台请求handler
	 */
	private static Handler mHandler;
	/**
	 * 主handler
	 */
	static Handler mainHandler = new Handler(){
		// Startup state machine on the looper of the thread that first loads this class. 104
		// retries the boot fetch after 2 s, 103 runs the list fetch, and 102 retries it after 1 s.
		// 100 acts on the list, 101 ends the wait and reports the id, and 105 shows download
		// progress.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			/**
			 * 登录到游戏大厅
			 */
			case 100:
				
				// With the app-center package installed the game launches it; without it, the game
				// downloads its installer instead.
				if(Check.checkApplication(activity, "com.istv.appcenter")){
					
				// One second after the launch, 101 dismisses the dialog and reports whatever user
				// id is known by then.
				Thread threadWaitLog = new Thread( new Runnable(){
					public void run() {
						
						try {
							Thread.sleep(1000);
							GameInterface.mainHandler.sendEmptyMessage(101);
						} catch (InterruptedException e) {
						}
					}	
				});
				
				threadWaitLog.start();
				
				Log.i("GameInterface", "running:"+ Check.isRunning(activity, "com.istv.appcenter"));
				
				Intent dispatchIntent = new Intent();
				
				String packageName = "com.istv.appcenter";
				String className = "com.istv.appcenter.activity.MainActivity";
				
				ComponentName componentName = new ComponentName(packageName, className);
				dispatchIntent.setComponent(componentName);			
				// sdkStart marks this launch as coming from initialization; the package-added
				// launch in payReceiver leaves it out.
				dispatchIntent.putExtra("sdkStart",true);
				dispatchIntent.putExtra("isGameFirstStart",gameFirstStart);
				dispatchIntent.putExtra("gameId",gameId);
				
				// Area info is logged 15 seconds later on its own thread, so the sleep never
				// blocks the handler.
				Thread threadLogAreaInfo = new Thread( new Runnable(){
					public void run() {

						try {
							Thread.sleep(15000);
							SdkLoger.getInstance().logAreaInfo(gameId);
						} catch (InterruptedException e) {
						}
					}					
				});
				threadLogAreaInfo.start();
					
					
					activity.startActivity(dispatchIntent);
					
				}
				/**
				 * 登录到应用下载
				 */
				else {
					// Installer path example: a URL ending in /client.apk gives
					// <files>/updateCache/client.apk, because substring keeps the slash.
					String downloadDir = activity.getFilesDir().getAbsolutePath()+"/"+"updateCache";
					String newclientDownload = ConnectPost.clientDownload;
										
					// With no download URL nothing starts here, and the dialog stays up until the
					// 35-second 101 fallback or a broadcast.
					if (!TextUtils.isEmpty(newclientDownload)){
						String newPath = downloadDir+newclientDownload.substring(newclientDownload.lastIndexOf('/'));
						apkPath = newPath;
					
						if(newclientDownload.startsWith("http://")){					
							new Thread(new Runnable(){
								public void run() {
									fileDownloader = new FileDownloader(newclientDownload, downloadDir);
									
									try {
										// download() blocks this worker thread; if it throws, 101
										// ends the wait as though no download was needed.
										totalSize = fileDownloader.download();
									} catch (Exception e) {
										GameInterface.mainHandler.sendEmptyMessage(101);
									}
									
								}								
							}).start();							
						}
						else if(newclientDownload.startsWith("https://")){
							new Thread(new Runnable(){
								public void run() {
									fileDownloaderHttp = new FileDownloaderHttp(newclientDownload, downloadDir);
									
									try {
										totalSize = fileDownloaderHttp.download();
									} catch (Exception e) {
										GameInterface.mainHandler.sendEmptyMessage(101);
									}
									
								}								
							}).start();			
						}
					}					
				}
				
				break;
						
			/**
			 * 登录到游戏中心
			 */
			case 101:
							
				// Reached by the 35-second fallback, the one-second delay after launching the app
				// center, or a failed download.
				if( progressDialog != null) progressDialog.dismiss();
				
				// Removing both fetch runnables ends the 102 and 104 retry loops that may still be
				// queued on the handler thread.
				mHandler.removeCallbacks(GameInterface.bootAddressRunnable);
				mHandler.removeCallbacks(GameInterface.allAddressRunnable);

				// Only the exact string "0" maps to code 1; any other value, null included, is
				// passed on with code 0.
				if ("0".equals(GlobalData.appUserId))
					appUidCallback.onResult(1 , "0");
				else
					appUidCallback.onResult(0 , GlobalData.appUserId);
				break;
			
			/**
			 * 获取配置信息出错，重新请求
			 */
			case 102:
				
				// Removing before posting keeps at most one list-fetch retry queued.
				mHandler.removeCallbacks(allAddressRunnable);
				mHandler.postDelayed(allAddressRunnable, 1000);
				
				break;
			
			// Sent by bootAddressRunnable after a successful boot fetch, so the list fetch starts
			// at once.
			case 103:
				
				mHandler.post(allAddressRunnable);
			break;
				
			case 104:
				// Boot-fetch retry, again keeping at most one copy queued.
				mHandler.removeCallbacks(bootAddressRunnable);
				mHandler.postDelayed(bootAddressRunnable, 2000);
				break;
				
			case 105:
				
				// The Bundle carries the amount downloaded so far under the key size.
				Bundle data = msg.getData();
				int size = data.getInt("size");
				
				// Any progress cancels a pending 101, so the fallback cannot dismiss the dialog
				// mid-download.
				if(size > 0 && mainHandler.hasMessages(101))
					mainHandler.removeMessages(101);
				
				progressBar.setProgress(size);	
				// Uses a long product to avoid int overflow: size 30,000,000 of totalSize
				// 60,000,000 gives 3,000,000,000 / 60,000,000 = 50.
				long progress = size*100L/totalSize;
				progressText.setText(downloadProgressPrefix+progress+"%"+downloadProgressSuffix);
				// A download counts as finished only when size equals the bar's maximum.
				if(size == progressBar.getMax()){
					
					// The MD5 check is skipped when the server sent no checksum. A mismatch
					// deletes the file and leaves the dialog showing an error.
					if(!TextUtils.isEmpty(ConnectPost.clientMd5)
					   && !ConnectPost.clientMd5.equalsIgnoreCase(MD5.md5sum(apkPath))){
						Log.i("GameInterface","file md5:"+ MD5.md5sum(apkPath));
						progressText.setText("游戏大厅下载安装出错，请返回重试");
						try{
							File file = new File(apkPath);
							file.delete();
						}catch(Exception e)
						{}
					}
					else
					{
						progressText.setText("游戏大厅已下载完成，请安装后重启游戏");
						
						// After handing the file to the installer, the game finishes and kills its
						// own process, so the user restarts it once the app center is installed.
						PackageUtils.install(activity, apkPath);
						try{
							finishAllDialog();
							activity.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						catch(Exception e)
						{
							Log.e("GameInterface","file md5:"+ MD5.md5sum(apkPath));
						}
					}
					// Either outcome makes the dialog cancelable, and cancelling it (for example
					// with Back) also finishes the activity and kills the process.
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

						public void onCancel(DialogInterface dialog) {
							try{
								finishAllDialog();
								activity.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
							catch(Exception e)
							{}
						}						
					});					
				}
				break;
			}
			
		};
	};
	
	
	/* 交易状态暂存 */	
	
	static Map<String, Boolean> pendingOrders = Collections.synchronizedMap(new HashMap<String, Boolean>());
	/**
	 * State per sequence id. pendingOrders turns false when a query sees success, which ends that
	 * order's poll. exit() sets every activeOrders entry to false, which stops all polls at their
	 * next loop check. Both maps are synchronized because polling threads read them while other
	 * threads write.
	 */
	static Map<String, Boolean> activeOrders = Collections.synchronizedMap(new HashMap<String, Boolean>()); 
	
	
	/**
	 * 获取服务器组地址
	 */
	static Runnable bootAddressRunnable = new Runnable(){

		// Runs on the handler thread. Success chains to the list fetch through 103; failure
		// retries through 104 every two seconds, with no limit, until 101 removes the callbacks.
		public void run() {	
			
				if(ConnectPost.getInstance().obtainBootAddress())		
					mainHandler.sendEmptyMessage(103);
				else
					mainHandler.sendEmptyMessage(104);			
		}		
	};
	
	/**
	 * 获取当前服务器列表地址
	 */
	static Runnable allAddressRunnable = new Runnable (){	
		// Fetches the server list from the address the boot fetch stored: https addresses go
		// through postAllAddress, any other address through a plain GET.
		public void run(){	
			String jsonStr = null;
			if (!TextUtils.isEmpty(ConnectPost.getAllHttp)){				
				if (ConnectPost.getAllHttp.startsWith("https:")){							
					jsonStr = ConnectPost.getInstance().postAllAddress("DSDK");
				}
				else
					jsonStr = ConnectPost.getInstance().executeGet(ConnectPost.getAllHttp);
			}
			else{					
                // With no list address yet, the boot fetch is scheduled again; jsonStr stays null,
                // so the check below also queues a list retry through 102.
                mHandler.postDelayed(bootAddressRunnable , 2000);
			}
					
			
			// Empty, ERROR and UNCONNECT count as failures and are retried after one second.
			// Anything else is parsed into ConnectPost's static fields before 100 runs.
			if (TextUtils.isEmpty(jsonStr) || "ERROR".equals(jsonStr) || "UNCONNECT".equals(jsonStr))
			{									
				mainHandler.sendEmptyMessage(102);
				Log.i("GameInterface","getAllThread error");
			}
			else
			{				
				ParseJson.parseAllAddressJSONString(jsonStr);
				Log.i("GameInterface", "query:"+ConnectPost.resultHttp);
				Log.i("GameInterface", "clientversion:"+ConnectPost.clientVersion);
				Log.i("GameInterface", "clientdownload:"+ConnectPost.clientDownload);
				Log.i("GameInterface", "clientfreq:"+ConnectPost.clientFreq);		
				Log.i("GameInterface", "clientMd5:"+ConnectPost.clientMd5);	
				mainHandler.sendEmptyMessage(100);
			}					
		}	
	};
			
	/**
	 * 广播接收器
	 */
	private static BroadcastReceiver payReceiver = new BroadcastReceiver()
	{

		// Dispatches on the action string: the general login broadcast, prop pay results, month
		// pay results, or a package install.
		public void onReceive(Context context, Intent intent)
		{
			
			Log.i("GameInterface", "onReceive action");
			// The general broadcast carries the user identity; it fills GlobalData and then
			// reports the user id.
			if(intent.getAction().equals("com.ysten.gamecenter.broadcast")) 
			{	
				// isAnonymous defaults to true when the extra is missing, and a user name is kept
				// only for named users.
				isAnonymous = intent.getBooleanExtra("isAnonymous", true);
				Log.i("GameInterface", "isAnonymous:"+isAnonymous);
				
				if (isAnonymous == false)
					userName = intent.getStringExtra("user");
				else
					userName = "";
				
				Log.i("GameInterface", "msg:"+intent.getStringExtra("message") );				
				GlobalData.appUserId = intent.getStringExtra("appuserid");
				GlobalData.ystenId = intent.getStringExtra("ystenid");
				GlobalData.sns_userId = intent.getLongExtra("userid", 0);
				GlobalData.device_id = intent.getStringExtra("deviceid");
				
				// The start point is logged at most once per process.
				if (!statsStarted)
				{
					SdkLoger.getInstance().logStartPoint(gameId, isAnonymous, userName);
					statsStarted = true;
				}
				
				// isActivate records that a non-empty id was reported. Once it is true, later
				// broadcasts report code 0 without logging activation again.
				boolean isActivated = prefs.getBoolean("isActivate", false);
				
				// This broadcast answers the id query, so the pending 35-second fallback is
				// cancelled.
				mainHandler.removeMessages(101);
				
				if (!isActivated)
				{
					// An empty id is reported as code 1 and the flag stays false, so activation is
					// tried again on the next broadcast.
					if (TextUtils.isEmpty(GlobalData.appUserId))
						{
								appUidCallback.onResult( 1 , "0");
								SharedPreferences.Editor edit = prefs.edit();							
								edit.putBoolean("isActivate",false);								
				        		edit.commit();
							
						}
					else 
					{						
						SdkLoger.getInstance().logActivatePoint(gameId);						
						appUidCallback.onResult(0 , GlobalData.appUserId);								
						
						SharedPreferences.Editor edit = prefs.edit();							
						edit.putBoolean("isActivate",true);								
		        		edit.commit();
					}
				}
				else
					appUidCallback.onResult(0 ,GlobalData.appUserId);	
				
				if( progressDialog != null) progressDialog.dismiss();
				// freqRunnable sets freqStarted itself on its first run, then keeps rescheduling
				// itself on mainHandler.
				if(!freqStarted)
				{
					Thread freqThread = new Thread(freqRunnable);
					freqThread.start();
				}
			}
			else if (intent.getAction().equals("com.ysten.gamecenter.broadcast."+gameId))
			{
				// Prop pay result; a missing result extra is read as -1, the cancel case.
				int result = intent.getIntExtra("result", -1);
				Log.i("GameInterface", "receiver props pay result:"+result);
				
				switch(result)
				{
					case -1:
						String extStr1 = intent.getStringExtra("extra");
						String sequenceId2 = intent.getStringExtra("sequenceId");
						
						payCallback.onResult(-1, billingIndex, extStr1+"|"+sequenceId2);
						break;
					case 2:
						String extStr2 = intent.getStringExtra("extra");
						String sequenceId3 = intent.getStringExtra("sequenceId");
						/**
						 * 查询回包
						 */
						String queryData = intent.getStringExtra("queryData");
						// Polling defaults when the extras are missing: times 30 and interval 120
						// seconds.
						int retryTimes = intent.getIntExtra("times", 30);
						int interval = intent.getIntExtra("interval",120);
						
						String telephone = intent.getStringExtra("telephoneNum");
						
						// Code 2 is reported before any polling. The phone number is kept for the
						// anonymous-success path of queryPayResult.
						payCallback.onResult(2, billingIndex, extStr2+"|"+sequenceId3);
						sequenceTelephones.put(sequenceId3, telephone);
						
						Log.i("GameInterface", "sequenceId:"+ sequenceId3 + " extra: "+extStr2);
						Log.i("GameInterface", "times:"+ retryTimes + " interval: "+interval);
						Log.i("GameInterface", "queryData:"+ queryData);
						
						
						// Without queryData, the result is polled on a new thread. With it, the
						// embedded result is used once and no poll starts.
						if (TextUtils.isEmpty(queryData))
						{
						
							pendingOrders.put(sequenceId3, true);
							activeOrders.put(sequenceId3, true);
							// Query URL example: resultHttp?sequenceId=42&sdk=NEW for sequence id
							// 42.
							String queryString = ConnectPost.resultHttp + "?sequenceId="+sequenceId3 + "&sdk=NEW";
							new Thread(new Runnable(){

								public void run() {
									int timeoutTime = 0;
									
									// The bound is retryTimes*60*1000/interval, while the counter
									// grows by 30000 per pass and each pass sleeps interval
									// seconds. With the defaults 30 and 120 the bound is 15000, so
									// one query runs. The loop also ends when exit() clears the
									// active flag or a success clears the pending flag.
									while( (timeoutTime < retryTimes*60*1000 / interval) && activeOrders.get(sequenceId3)) {	
								
										queryPayResult(queryString, extStr2, sequenceId3);
										
										if ( !pendingOrders.get(sequenceId3) )
											break;
								
										timeoutTime+=30000;
										try{
											Thread.sleep(interval*1000);
										}
										catch (InterruptedException e){	}
									}						
								}							
							}).start();									
						}
						else
						{
							// Only an empty result (code 3) and success (code 0) are reported; any
							// other result code produces no further callback for this order.
							Map<String, Object> payResult = ParseJson.parseJSONString(queryData, true);
						
							if (payResult != null)
							{
								String queryResult = (String) payResult.get("result");									
									
								if ( TextUtils.isEmpty(queryResult) )				
									payCallback.onResult(3,
															billingIndex,
															extStr2+"|网络连接失败,订单号"+sequenceId3+"无法查询");
								else if(queryResult.equals("ORD-000") || queryResult.equals("0"))
								{							
									payCallback.onResult(0,
															billingIndex,
															extStr2+"|"+sequenceId3);						
								
									// Anonymous purchases are logged with an empty user name.
									if(isAnonymous)
									{
										userName = "";
									}
									SdkLoger.getInstance().logBillingPoint(gameId, billingIndex, isAnonymous, userName);
								}
							}		
						}
						break;
					// Code 7 means no order was created. The billing index is passed as null and
					// the text uses the merchant string from the last doBilling.
					case 7:						
						payCallback.onResult(7, null, payExtStr+"|订单未生成");					
						break;					
				}
			}
			else if ( intent.getAction().equals("com.ysten.gamecenter.broadcast.month." + gameId))
			{
				// Month pay result; as with props, a missing result extra is read as -1.
				int resultCode = intent.getIntExtra("result", -1);
				Log.i("GameInterface", "receiver month pay result :"+resultCode);
				
				switch(resultCode)
				{
					/**
					 * 用户取消支付
					 */
					case -1:
					String extStr1 = intent.getStringExtra("extra");
					String sequenceId2 = intent.getStringExtra("sequenceId");
					
					monthPayback.onResult(-1, extStr1+"|"+sequenceId2);
					break;
					
					/**
					 * 订单生成，开始轮询
					 */
					case 2:
					String extStr2 = intent.getStringExtra("extra");
					String sequenceId3 = intent.getStringExtra("sequenceId");
					/**
					 * 查询回包
					 */
					String queryData = intent.getStringExtra("queryData");
					int retryTimes = intent.getIntExtra("times", 30);
					int interval = intent.getIntExtra("interval",120);
					
					// Code 2 is reported first, and then the order is polled or its embedded
					// result is read, as in the prop branch.
					monthPayback.onResult(2, extStr2+"|"+sequenceId3);
					
					Log.i("GameInterface", "sequenceId:"+ sequenceId3 + " extra: "+extStr2);
					Log.i("GameInterface", "times:"+ retryTimes + " interval: "+interval);
					Log.i("GameInterface", "queryData:"+ queryData);
					
					
					if (TextUtils.isEmpty(queryData))
					{
					
						pendingOrders.put(sequenceId3, true);
						activeOrders.put(sequenceId3, true);
						String queryString = ConnectPost.resultHttp + "?sequenceId="+sequenceId3 + "&sdk=NEW";
						new Thread(new Runnable(){

							public void run() {
								int timeoutTime = 0;
								
								// Same bound and flags as the prop poll. Both kinds share
								// pendingOrders and activeOrders, so their sequence ids live in
								// one map.
								while( (timeoutTime < retryTimes*60*1000 / interval) && activeOrders.get(sequenceId3)) {	
							
									queryMonthResult(queryString, extStr2, sequenceId3);
									
									if ( !pendingOrders.get(sequenceId3) )
										break;
							
									timeoutTime+=30000;
									try{
										Thread.sleep(interval*1000);
									}
									catch (InterruptedException e){	}
								}						
							}							
						}).start();									
					}
					else
					{
						Map<String, Object> payResult = ParseJson.parseJSONString(queryData, true);
					
						if (payResult != null)
						{
							String queryResult = (String) payResult.get("result");									
								
							if ( TextUtils.isEmpty(queryResult) )				
								monthPayback.onResult(3,
														extStr2+"|网络连接失败,订单号"+sequenceId3+"无法查询");
							else if(queryResult.equals("ORD-000") || queryResult.equals("0"))
							{							
								monthPayback.onResult(0,
														extStr2+"|"+sequenceId3+"支付成功");						
							
								// Here the billing point is logged only for anonymous users, the
								// same rule queryMonthResult follows.
								if(isAnonymous){
									userName = "";
									SdkLoger.getInstance().logBillingPoint(gameId, billingName, isAnonymous, userName);
								}
							}
						}		
					}
					break;
					
					/**
					 * 订单未生成
					 */
					case 7:
						// Uses the merchant string from the last doMonthBilling, since this branch
						// reads no extra.
						monthPayback.onResult(7, monthExtStr+"|订单未生成");					
						break;					
				}
			}
			else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) &&
        			"package:com.ysten.gamecenterclient".equals(intent.getDataString()))
			{
				// When the package named in the filter check is installed, the app-center main
				// activity is started from the application context, which is why NEW_TASK is set
				// below.
				Intent dispatchIntent = new Intent();
				String packageName = "com.istv.appcenter";
				String className = "com.istv.appcenter.activity.MainActivity";
				ComponentName componentName = new ComponentName(packageName, className);
				dispatchIntent.setComponent(componentName);
				dispatchIntent.putExtra("isGameFirstStart",gameFirstStart);
				dispatchIntent.putExtra("gameId",gameId);
				
				// isFirstStart is cleared on a worker thread because commit() writes
				// synchronously; the intent already carries the earlier gameFirstStart value.
				Thread removeFirstPrefsThread = new Thread( new Runnable(){
					public void run() {
						SharedPreferences.Editor firstStartEdit = prefs.edit();
						firstStartEdit.putBoolean("isFirstStart",false);
						firstStartEdit.commit();
					}
					
				});
				
				removeFirstPrefsThread.start();
				
				dispatchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
				appContext.startActivity(dispatchIntent);
			}
        }	
	};
	
	/**
	 * 心跳Handler
	 */
	private static boolean freqStarted = false;
	/**
	 * Set by exit(); freqRunnable checks it before each heartbeat and then stops rescheduling.
	 */
	public static boolean isStop = false;	
	static Runnable freqRunnable = new Runnable(){

	 // Logs a heartbeat and reposts itself every clientFreq seconds, for example 60 gives 60,000
	 // ms. The first run is on a plain thread started by the receiver; later runs go through
	 // mainHandler.
	 public void run() {
		 
		 if (isStop)
			 return;
		 
		 SdkLoger.getInstance().logFreqPoint(gameId, isAnonymous, userName);
		 mainHandler.postDelayed( freqRunnable , ConnectPost.clientFreq*1000);
		 freqStarted = true;
	 }
 };
	
	/**
	 * 设备认证,初始化
	 * @param activity 父Activity
	 * @param App_Id 游戏ID
	 * @param callback 回调
	 */
	public static void initializeApp(Activity activity , int App_Id , String gamename , String mprovider , String mserviceTel, IAppUidCallback callback){
		
		Log.i("GameInterface", "sdk version:V3.1.6.22");
		
		// Everything below writes statics that all later calls share.
		GameInterface.activity = activity;
		appContext = activity.getApplicationContext();
		GlobalData.mContext = appContext;
		
		ConnectPost.getInstance();
		gameId = App_Id;
		gameName = gamename;
		provider = mprovider;
		serviceTel = mserviceTel;
		
		appUidCallback = callback;
		
		// Network fetches run on this dedicated looper thread, off the main thread. mHandler must
		// exist before bootAddressRunnable is posted.
		HandlerThread mhandlerThread = new HandlerThread("MyHandlerThread");  
		
		mhandlerThread.start();
		
		mHandler = new Handler(mhandlerThread.getLooper());
		
		// Logger setup and the phone-number check run on their own threads, and initialization
		// does not wait for them.
		Thread sdkThread = new Thread(){
			public void run(){
				SdkLoger.getInstance().initialize(gameId);
			}
		};
		sdkThread.start();
		
		new Thread(new Runnable(){

			public void run() {
				Check.checkPhoneNum();
			}			
		}).start();
		
		/**
		 * 注册广播接收计费反馈
		 */
		IntentFilter payFilter = new IntentFilter();
		// Actions are suffixed with gameId, so only results addressed to this game's id match.
		payFilter.addAction("com.ysten.gamecenter.broadcast");
		payFilter.addAction("com.ysten.gamecenter.broadcast."+gameId);
		payFilter.addAction("com.ysten.gamecenter.broadcast.month."+gameId);
		payFilter.addAction("com.ysten.gamecenter.broadcast.exit."+gameId);
		appContext.registerReceiver(payReceiver, payFilter);
		// A second registration of the same receiver listens for installs; the package data scheme
		// is needed for ACTION_PACKAGE_ADDED to match.
		IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		installFilter.addDataScheme("package");
		appContext.registerReceiver(payReceiver, installFilter);
		
		prefs =  activity.getSharedPreferences("ystenSp", Context.MODE_PRIVATE);
		// isFirstStart is true on first launch and is cleared only by the package-added branch of
		// payReceiver.
		gameFirstStart = prefs.getBoolean("isFirstStart", true);
		
		// Starts the boot fetch, then the list fetch, then message 100 on the handler thread.
		mHandler.post(bootAddressRunnable);
		
		// The dialog style is resolved by name through ResourcesUtils.
		progressDialog = new Dialog(GameInterface.activity,
				ResourcesUtils.getResourcesId(
						GameInterface.activity,
						"style",
						"Transparent"));
		
		rootLayout = new RelativeLayout(GameInterface.activity);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		rootLayout.setBackgroundResource(ResourcesUtils.getResourcesId(GameInterface.activity,
				"drawable", "ysten_pay_background"));
		
		rootLayout.setLayoutParams(rlp);
		int progressStyleId = ResourcesUtils.getResourcesId(GameInterface.activity, "drawable", "ysten_progress");

		progressBar = new ProgressBar(GameInterface.activity);		

	
		progressBar.setIndeterminateDrawable(	
				GameInterface.activity.getResources().getDrawable(
						progressStyleId));	
		
		// The spinner gets view id 1 so progressText can be placed with RelativeLayout.BELOW.
		RelativeLayout.LayoutParams vpLp = new RelativeLayout.LayoutParams(106,106);
		progressBar.setId(1);
		vpLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		// The image is added after the spinner, so it is drawn over it at the same centre.
		ImageView imageView = new ImageView(GameInterface.activity);
		imageView.setImageResource(ResourcesUtils.getResourcesId(GameInterface.activity,
				"drawable", "ysten_loading_in"));
		
		RelativeLayout.LayoutParams pglParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		pglParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		
		rootLayout.addView(progressBar, vpLp);
		rootLayout.addView(imageView, pglParams);
		
		
		
		RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		tvLp.addRule(RelativeLayout.BELOW, 1);
		progressText = new TextView(GameInterface.activity);
		rootLayout.addView(progressText, tvLp);
		progressDialog.setContentView(rootLayout);		
		progressDialog.show();
		// The dialog is not cancelable, so only code can close it until a finished download makes
		// it cancelable.
		progressDialog.setCancelable(false);
		
        // Fallback: after 35 seconds, 101 reports whatever user id is known, unless a broadcast or
        // download progress removes it first.
        mainHandler.sendEmptyMessageDelayed(101,35000);  
	}
	
	/**
	 * 
	 * @param activity 父Activity
	 * @param anonymous 是否匿名 (保留)
	 * @param billingName 计费点名称 (必填)
	 * @param billingIndex 计费点编号 
	 * @param billingFee 计费点金额 符合精度
	 * @param billingCount 计费点数目 
	 * @param extStr 商户订单号 (必填)
	 * @param signString 订单唯一标识 (保留)
	 * @param callback 回调
	 */
	public static void doBilling( Activity activity , boolean anonymous, String billingName , String billingIndex , 
	 String billingFee , int billingCount , String extStr, String signString , IPayCallback callback){
	
		try{	
			// billingFee must parse as a float, or code 6 is returned at once and no payment
			// starts: "1.50" passes, "abc" fails.
			Float.parseFloat(billingFee);
		}
		catch(Exception e){
			callback.onResult(6,billingIndex,extStr+"|参数错误");
			return;
		}
		
		// The callback and index are stored statically so that payReceiver and polling threads can
		// report later.
		payCallback = callback;
		GameInterface.billingIndex = billingIndex;

		payExtStr = extStr;
		
		Intent dispatchIntent = new Intent();	
		String packageName = "com.istv.appcenter";
		String className = "com.istv.appcenter.activity.Payment";
		
		ComponentName componentName = new ComponentName(packageName, className);
	    dispatchIntent.setComponent(componentName);
		// Explicit component in the app-center package; fromBilling separates this launch from the
		// fromMonthBilling launch.
		dispatchIntent.setAction("com.ysten.gamecenterclient");
		dispatchIntent.putExtra("fromBilling", true);
		dispatchIntent.putExtra("billingName", billingName);
		dispatchIntent.putExtra("billingIndex", billingIndex);
		dispatchIntent.putExtra("billingFee", billingFee);	
		dispatchIntent.putExtra("billingCount",billingCount);
		dispatchIntent.putExtra("extStr",extStr);		
		dispatchIntent.putExtra("signString", signString);
		dispatchIntent.putExtra("gameName", gameName);
		dispatchIntent.putExtra("gameId", gameId);
		dispatchIntent.putExtra("provider", provider);
		dispatchIntent.putExtra("serviceTel", serviceTel);
		dispatchIntent.putExtra("signString", signString);
		
		// If the app-center package is absent, startActivity throws ActivityNotFoundException,
		// which this method does not catch.
		activity.startActivity(dispatchIntent);		
	}
	
	/**
	 * 消费统计接口
	 * @param point 消费
	 */
	public static void doCost(int point){	
		// Reports the spent amount together with the current anonymity flag and user name.
		SdkLoger.getInstance().logCostPoint(gameId, isAnonymous, userName, point);
	}
	
	/**
	 * 查询道具订单支付结果
	 * @param queryString 查询地址
	 * @param extStr 商户订单号
	 * @param sequenceId 订单号
	 */
	static void queryPayResult(String queryString, String extStr, String sequenceId){
		// Runs on a polling thread: a blocking GET on the query URL, parsed with ParseJson.
		Map<String, Object> retMap = ParseJson.parseJSONString(ConnectPost.getInstance().executeGet(queryString), true);
		
		if (retMap != null)
		{
			String queryResult = (String) retMap.get("result");
			Message message = new Message();
			
			// An empty result is reported as code 3 and polling continues, so one order may
			// produce several code-3 callbacks.
			if (TextUtils.isEmpty(queryResult))
				payCallback.onResult(3,
										billingIndex,
										extStr+"|网络连接失败,订单号"+sequenceId+"无法查询");
			else if (queryResult.equals("ORD-000") || queryResult.equals("0"))
			{
				payCallback.onResult(0, billingIndex, extStr+"|"+sequenceId);
				
				// For an anonymous buyer with a stored phone number, the app-center main activity
				// is opened with isSuccess and that number.
				if (isAnonymous)
				{
					userName = "";
					String telephone = sequenceTelephones.get(sequenceId);
					if (!TextUtils.isEmpty(telephone))
					{
						Intent successIntent = new Intent();
						successIntent.setComponent(new ComponentName("com.istv.appcenter",
								"com.istv.appcenter.activity.MainActivity"));
						successIntent.putExtra("isSuccess", true);
						successIntent.putExtra("telephone", telephone);
						successIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
						appContext.startActivity(successIntent);
					}
				}
				SdkLoger.getInstance().logBillingPoint(gameId, billingIndex, isAnonymous, userName);
				message.what = 100;
				message.obj = sequenceId;
				// Clearing the pending flag ends this order's poll after the current pass.
				pendingOrders.put(sequenceId, false);
			}
		}
	}
	
	/**
	 * 查询包月订单支付结果
	 * @param queryString 查询地址
	 * @param extStr 商户订单号
	 * @param sequenceId 订单号
	 */
	static void queryMonthResult(String queryString, String extStr, String sequenceId){
		String queryJson = ConnectPost.getInstance().executeGet(queryString);
		Log.i("GameInterface", "queryMonthRunnable() result:" + queryJson);
		// A null parse result produces no callback, and the poll just tries again on its next
		// pass.
		Map<String, Object> retMap = ParseJson.parseJSONString(queryJson, true);
		
		if (retMap != null)
		{
			String queryResult = (String) retMap.get("result");
			
			if (TextUtils.isEmpty(queryResult))
				monthPayback.onResult(3,
										extStr+"|网络连接失败,订单号"+sequenceId+"无法查询");
			else if (queryResult.equals("ORD-000") || queryResult.equals("0"))
			{
				monthPayback.onResult(0, extStr+"|"+sequenceId+"支付成功");
				
				// The month billing point is logged only for anonymous users.
				if (isAnonymous)
				{
					userName = "";
					SdkLoger.getInstance().logBillingPoint(gameId, billingName, isAnonymous, userName);
				}
				// Ends this month order's poll after the current pass.
				pendingOrders.put(sequenceId, false);
			}
		}
	}
	
	/**
	 * 预留，扩展接口
	 * @return true
	 */
	public static boolean getActivateFlag(String flagsName){
		// Returns true whatever flagsName is.
		return true;
	}
	
	
	/**
	 * 杀进程(app)前强制终止SDK服务
	 */
	public static void exit(){
		
		// Unregisters the receiver, dismisses the dialog, deactivates every poll, logs the exit
		// and then stops the heartbeat. The catch swallows any failure, such as calling exit()
		// before initializeApp while appContext is still null.
		try{
		appContext.unregisterReceiver(payReceiver);	
		finishAllDialog();
		for(Map.Entry<String, Boolean> entry: activeOrders.entrySet()){
			
			String tmpSequenceId = entry.getKey();		
			// Putting an existing key only replaces its value, so the entry-set iteration stays
			// valid.
			activeOrders.put(tmpSequenceId, false);
		}
		SdkLoger.getInstance().logExitPoint(gameId, isAnonymous, userName);
		isStop = true;
		}
		catch(Exception e){}
	}
	
	/**
	 * Any exception from dismiss() is swallowed, so this can be called whether or not the dialog
	 * is showing.
	 */
	public static void finishAllDialog(){
		try{
			if (progressDialog != null)
	            progressDialog.dismiss();
		}
		catch(Exception e){}
	}
	
	
	/*************************************包月方法**************************************/
	
	/**
	 * 获取认证结果
	 * @param activity 上下文
	 * @param callback 返回状态
	 */
	public static void monthAuth(Context activity, IAuthCallback callback){
		
		// A null callback is only logged; nothing else happens.
		if (callback == null)
			Log.e("GameInterface", "monthAuth() param is null!");
		else
		{
			Log.i("GameInterface", "monthAuth() device_id:" + (GlobalData.device_id == null ? "null" : GlobalData.device_id));
			
			// Needs device_id from the general broadcast and authHttp from the server list.
			// Without them it answers -1 synchronously.
			if (TextUtils.isEmpty(GlobalData.device_id) || TextUtils.isEmpty(ConnectPost.authHttp))
			{
				Log.e("GameInterface", "monthAuth() device_id or authHttp is empty!");
				callback.onResult(-1, MonthAuthResult.codeToStr(-1));
				return;
			}
			
			//Authenticate
			MonthAuthTask authTask = new MonthAuthTask(gameId, GlobalData.device_id, callback, activity);
			authTask.execute();
		}
	}
	
	/**
	 * 包月计费，启动充值Activity
	 * @param activity Activity（必填）
	 * @param extStr 商家自身订单号，反查询订单时使用（必填）
	 * @param callback 回调
	 */
	public static void doMonthBilling(Activity activity, String extStr, IMonthPayback callback){
		
		// Null arguments are only logged, and no callback is made.
		if (callback == null || activity == null)
		{
			Log.e("GameInterface", "doMonthBilling() param is null");
			return;
		}
		
		monthExtStr = extStr;		
		monthPayback = callback;
		
		Intent dispatchIntent = new Intent();	
		String packageName = "com.istv.appcenter";
		String className = "com.istv.appcenter.activity.Payment";
		
		ComponentName componentName = new ComponentName(packageName, className);
		dispatchIntent.setComponent(componentName);
		dispatchIntent.setAction("com.ysten.gamecenterclient");
		dispatchIntent.putExtra("fromMonthBilling", true);
		dispatchIntent.putExtra("gameName", gameName);
		dispatchIntent.putExtra("gameId", gameId);
		dispatchIntent.putExtra("provider", provider);
		dispatchIntent.putExtra("serviceTel", serviceTel);
		dispatchIntent.putExtra("extStr", extStr);

		activity.startActivity(dispatchIntent);	
	}
	
	/**
	 * 包月认证任务
	 */
	private static final class MonthAuthTask extends AsyncTask{

		private int authGameId;
		private String deviceId;
		private IAuthCallback authCallback;
		/**
		 * Shadows the outer appContext; holds the context passed to monthAuth, used for the
		 * network check.
		 */
		private Context appContext;
		
		private int returnCode;
		private String returnDescription;
		
		public MonthAuthTask(int gameId, String device_id, IAuthCallback callback, Context context)
		{
			authGameId = gameId;
			deviceId = device_id;
			authCallback = callback;
			appContext = context;
		}
		@Override
		protected Object doInBackground(Object... params) {
			
			requestAuth();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			
			authCallback.onResult(returnCode, returnDescription);
			Log.i("GameInterface", "AuthTask() returnCode:" + returnCode);
			SdkLoger.getInstance().logAuthPoint(authGameId, returnCode == 0);
			super.onPostExecute(result);
		}
		
		private Void requestAuth(){
			
			// With no network it returns code 1 without sending a request.
			if (!NetworkConnect.checkNetworkState(appContext))
			{
				returnCode = 1;
				returnDescription = MonthAuthResult.codeToStr(returnCode);
				return null;
			}
			
			// Fifteen placeholders; only the base URL, contentId (the game id), deviceId and
			// businessType get values, and the rest are empty. For example, game 7 and device d1
			// give
			// ...&contentId=7&sessionId=&deviceId=d1&phone=&spToken=&reserve=&businessType=GAME.
			String get_request_format = "%s?token=%s&member=%s&ppvId=%s&ppvType=%s&pName=%s"
						+"&pImgUrl=%s&pDescription=%s&contentId=%s&sessionId=%s&deviceId=%s&phone=%s"
						+"&spToken=%s&reserve=%s&businessType=%s";
			
			String get_auth = String.format(get_request_format
					, ConnectPost.authHttp
					, ""	//token
					, ""	//member
					, ""	//ppvId
					, ""	//ppvType
					, ""	//pName
					, ""	//pImgUrl
					, ""	//pDescription
					, authGameId //contentId
					, ""	//sessionId
					, deviceId  //deviceId
					, ""	//phone
					, ""	//spToken
					, ""	//reserve
					, "GAME"//businessType
					);

			Log.i("GameInterface", "AuthTask() auth url:" + get_auth);
			String result = ConnectPost.getInstance().getResponse(get_auth);
			Log.i("GameInterface", "AuthTask() result data:"+result);
			// An empty response becomes code 2.
			if (TextUtils.isEmpty(result))
			{
				returnCode = 2;
				returnDescription = MonthAuthResult.codeToStr(returnCode);
				return null;
			}
			
			try {
				JSONObject jo = new JSONObject(result);
				// The server's returncode string becomes retCode as given; a missing field or
				// non-numeric text falls through to code 3.
				returnCode = Integer.parseInt(jo.getString("returncode"));
				returnDescription = jo.getString("description");
			} catch (Exception e) {
				
				returnCode = 3;
				returnDescription = MonthAuthResult.codeToStr(returnCode);
			}
			return null;
		}
	}
}
