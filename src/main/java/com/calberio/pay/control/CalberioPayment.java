/*
 * Singleton facade over the payment SDK; init must run first. init checks the ids, then reads the
 * game config into fields here and into static HttpCenter fields. It then sets up the proxy, data
 * monitoring, the image loader, a package-install receiver and a background fetch of quit-game
 * dialog details. Last, it starts the payment engine and an asynchronous game-mode query before it
 * reports success. Later calls for login, auth check, payment, cycle payment and order query read
 * the cached config. The two payment calls share the static bIsPaying flag, and showExitDlg uses
 * the quit-game details fetched during init.
 */
package com.calberio.pay.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.calberio.activity.InstallPackageBroadcastReceiver;
import com.calberio.httplib.CalberioHttpCenter;
import com.calberio.pay.callback.HttpRequestListener;
import com.calberio.pay.callback.CalbeRioCallBack;
import com.calberio.pay.callback.CalberioCheckGameAuthCallback;
import com.calberio.pay.callback.CalberioCyclePayCallback;
import com.calberio.pay.callback.CalberioInitCallback;
import com.calberio.pay.callback.CalberioLogicCallback;
import com.calberio.pay.callback.CalberioQuitGameListener;
import com.calberio.pay.entity.ActionResult;
import com.calberio.pay.entity.ConfigInfo;
import com.calberio.pay.entity.CalberioPayEntity;
import com.calberio.pay.entity.PayResult;
import com.calberio.pay.entity.QuitGameDetailEntity;
import com.calberio.pay.http.HttpCenter;
import com.calberio.pay.util.ConfigUtils;
import com.calberio.pay.util.DownLoadUtil;
import com.calberio.pay.util.LogUtil;
import com.calberio.pay.util.PreferencesPayUtils;
import com.calberio.pay.util.ResouceLoad;
import com.calberio.pay.util.StringUtil;
import com.calberio.pay.view.ErrorTipsDialog;
import com.calberio.pay.view.CalberioQuitGameDialog;
import com.lajoindata.sdk.LDataCenter;
import com.lajoindata.sdk.entity.PayConfigEntity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 描述: SDK的一些操作接口.
 */
public class CalberioPayment {

	/**
	 * Created on the first getInstance call and returned unchanged by every later call, so state
	 * set by init persists across callers.
	 */
	protected static CalberioPayment payment;

	/**
	 * Set by init from its activity argument once the appid/appKey check has passed.
	 */
	public static Activity mActivity;

	protected String strAppId;

	protected String strAppKey;

	/**
	 * 通道标志
	 */
	protected String strPayChannelId;

	protected boolean bIsOperatorCycleGame;

	protected int iTryPlayTime;

	protected String strCurrency;

	protected String strBrand;

	protected ConfigInfo configInfo;

	/**
	 * Defaults to true, so calls made before init pass the check; init overwrites it from the game
	 * config, and login, auth check, both payment calls and order query each test it first and
	 * fail through their callback when it is false.
	 */
	protected boolean isSupportPay = true;

	/**
	 * Shared guard against overlapping payments: startPay and startCyclePay return without any
	 * callback while it is true, and this class only ever sets it to true.
	 */
	protected static boolean bIsPaying = false;

	/**
	 * Created and registered once; the null check in the register method stops repeated init calls
	 * from registering a second receiver.
	 */
	private InstallPackageBroadcastReceiver installPackageReceiver;
	
	//用于存退出游戏推荐对话框信息
	private QuitGameDetailEntity detailEntity = null;

	private CalberioPayment() {
	}

	/**
	 * 获取单体对象.
	 * 
	 * @return this
	 */
	public static CalberioPayment getInstance() {
		if (payment == null) {
			payment = new CalberioPayment();
			return payment;
		} else {
			return payment;
		}
	}

	/**
	 * 描述: 初始化接口.
	 * 
	 * @param activity
	 *            the activity
	 * @param appid
	 *            appid
	 * @param appKey
	 *            appkey
	 * @param cpUserId
	 *            cpUserId
	 * @param initCallback
	 *            回调 resutcode 0成功， 1.失败 resultMsg 回调信息
	 */
	public void init(final Activity activity, final String appid,
			final String appKey, String cpUserId,
			final CalberioInitCallback initCallback) {
		LogUtil.d("CalberioPayment init....");
		// Fails before any field is written, so a rejected init leaves earlier state as it was.
		if (StringUtil.isEmpty(appid) || StringUtil.isEmpty(appKey)) {
			initCallback.onInitCallback(1, "appid等参数为空");
			return;
		}
		mActivity = activity;

		strAppId = appid;
		strAppKey = appKey;

		// 解析平台、基地配置文件
		configInfo = ConfigUtils.getConfigInfo(activity);
		// Debug logging is switched from the config, so log lines written before this point follow
		// LogUtil's previous setting.
		LogUtil.DEBUGABLE = configInfo.getGameInfo().isDebug();

		strPayChannelId = PaymentLogic.getChannelId(activity,
				configInfo.getPayChannel());

		bIsOperatorCycleGame = configInfo.getGameInfo().isCycleGame();

		iTryPlayTime = configInfo.getGameInfo().getTryPlayTime();

		strCurrency = configInfo.getGameInfo().getCurrency();

		strBrand = configInfo.getBrand();

		isSupportPay = configInfo.getGameInfo().isSupportPay();

		// The server domains go into static HttpCenter fields, so they must be set before any
		// request goes out, including the quit-game detail fetch below.
		HttpCenter.payServerDomain = configInfo.getPayServerDomain();

		HttpCenter.userServerDomain = configInfo.getUserServerDomain();
		//初始化网络代理配置
		CalberioHttpCenter.getInstance(activity).init(strBrand,
				configInfo.getProxyInfo().getProxyHttpIP(),
				configInfo.getProxyInfo().getProxyHttpPort(),
				configInfo.getProxyInfo().getProxySocketIp(),
				configInfo.getProxyInfo().getProxySocketPort());

		// Must come after the config fields above, because data monitoring reads strCurrency,
		// bIsOperatorCycleGame, iTryPlayTime, strBrand and strPayChannelId.
		initDataMoniter(activity, appid);

		initImageLoader(activity);

		regiserInstallPacakgeBroadcastReceiver(activity);
		
		//缓存显示游戏的背景图
		cacheRecommGameBG(activity);

		// All setup above still runs when payment is disabled; only the payment engine and the
		// game-mode query are skipped, and the caller gets code 1.
		if (!isSupportPay) {
			initCallback.onInitCallback(1, "支付初始化失败，但配置文件不支持支付功能");
			LogUtil.d("支付初始化失败，配置文件不支持支付功能");
			return;
		}
		// 先初始化综合支付
		PayEngine.initPay(activity, appid, appKey, strPayChannelId,
				configInfo, new CalberioInitCallback() {

					@Override
					public void onInitCallback(int resutcode, String resultMsg) {

						// Success is reported only after both stages finish, the engine init and
						// then the asynchronous game-mode query; a failure in either gives code 1
						// with that stage's message.
						if (resutcode == 0) {
							LogUtil.d("synthesisPay  init success!");

							/***
							 * 将gameMode缓存成功.
							 */
							PaymentLogic.asynQueryGameMode(appid,
									strPayChannelId, strBrand,
									new HttpRequestListener() {
										public void onRequestSucccess(
												Object object) {
											initCallback.onInitCallback(
													0,
													"初始化成功！");
										}

										public void onRequestFailed(
												String errorMsg) {
											initCallback.onInitCallback(
													1,
													errorMsg);
										}
									});

						} else {
							LogUtil.d("synthesisPay init failed!");
							initCallback.onInitCallback(1, resultMsg);
						}

					}
				});

	}

	/**
	 * 描述: 快速登录接口.
	 * 
	 * @param activity
	 *            the activity
	 * @param appId
	 *            appId
	 * @param appKey
	 *            appKey
	 * @param cpUserId
	 *            cpUserId
	 * @param calberioLogicCallback
	 *            回调 resultId 0成功， 1.失败 msg 回调信息
	 */
	public void userLogin(final Activity activity, String appId,
			String appKey, String cpUserId,
			final CalberioLogicCallback calberioLogicCallback) {
		// The callback gets code 1 with an empty message; the explanation only goes to the log.
		if (!isSupportPay) {
			calberioLogicCallback.onLogicCallback(1, "");
			LogUtil.d("用户登录失败，配置文件不支持支付功能");
			return;
		}
		PaymentLogic.userLogin(activity, appId, appKey, cpUserId,
				calberioLogicCallback);

	}

	// 包月专用鉴权进入游戏接口
	public void checkGameAuth(CalberioCheckGameAuthCallback callback) {
		if (!isSupportPay) {
			callback.onCheckResult(1, "");
			LogUtil.d("包月查询失败，配置文件不支持支付功能");
			return;
		}
		PaymentLogic.checkGameAuth(callback);

	}
	
	/**
	 * 注册游戏安装包安装广播接收器
	 * @param activity 申明启动该广播接收器的Activity
	 */
	private void regiserInstallPacakgeBroadcastReceiver(Activity activity)
	{
		if (installPackageReceiver == null)
		{
			installPackageReceiver = new InstallPackageBroadcastReceiver();
			
			final IntentFilter filter = new IntentFilter();
			
			// Package-added broadcasts match a filter only if it declares the "package" data
			// scheme, which is why addDataScheme is needed.
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			
			// On the application's context: it outlives the activity, which must not be leaked.
			activity.getApplicationContext().registerReceiver(installPackageReceiver, filter);
		}
	}
	
	/**
	 * 描述: 缓存退出游戏信息
	 */
	private void cacheRecommGameBG(final Activity activity){
		
		// Reads the brand through the static payment field, which is this same instance once
		// getInstance has created it. The response is kept in detailEntity for showExitDlg, and
		// the background picture is downloaded only when the recommendation dialog is enabled.
		HttpCenter.asyQuitGameDialogDetail(activity, payment.strBrand,
				new HttpRequestListener(){
					
					@Override
					public void onRequestSucccess(Object object) {
						detailEntity = (QuitGameDetailEntity) object;
						LogUtil.d("detailEntity = "+detailEntity.toString());
						if(detailEntity.isShowRecommendDialog()){
							DownLoadUtil.downloadFile(activity, detailEntity.getBackgroundPicUrl(), "calberioRecommGamePic.png");
						}
					}
					
					@Override
					public void onRequestFailed(String errorMsg) {
						LogUtil.d("QuitGameDialogDetail errorMsg = "+errorMsg);
					}
				});
	}

	private void initImageLoader(Activity context) {

		// The disk cache goes in an "imageloader/Cache" folder that StorageUtils resolves under
		// the app's own cache area.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"imageloader/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				// 缓存到内存的最大数据
				.discCacheSize(50 * 1024 * 1024)
				// 最大占用硬盘空间
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 将保存的时候的URI名称用MD5加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				// 缓存的文件数量
				.discCache(new UnlimitedDiskCache(cacheDir))
				// 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout
				// (5 s), readTimeout (30 s)超时时间
				.writeDebugLogs()
				.build();// 开始构建
		// ImageLoader is a process-wide singleton, so this configuration applies to every image
		// load in the app, and LIFO order loads the newest requests first.
		ImageLoader.getInstance().init(config);

	}

	/**
	 * 描述: 通用支付接口.
	 * 
	 * @param context
	 *            the context
	 * @param calberioPayEntity
	 *            包含支付信息的entity
	 * @param callBack
	 *            回调
	 */
	public void startPay(final Context context,
			final CalberioPayEntity calberioPayEntity,
			final CalbeRioCallBack<PayResult> callBack) {
		// Checks run in order: payment support, the busy flag, null arguments, then the channel
		// and user ids. Each failure reports code 3 through the callback, except the busy flag and
		// a null callback, which return silently.
		if (!isSupportPay) {
			PayResult callBackEntity = new PayResult();
			callBackEntity.setResultInfo(
					3,
					"发起应用内支付失败，配置文件不支持支付功能");
			callBack.onCalberioCallBack(3,
					callBackEntity);
			LogUtil.d("发起应用内支付失败，配置文件不支持支付功能");
			return;
		}

		if (bIsPaying) {
			LogUtil.e("支付操作过于频繁！");
			return;
		}

		if (calberioPayEntity == null || callBack == null) {
			if (callBack != null) {
				PayResult callBackEntity = new PayResult();
				callBackEntity.setResultInfo(3,
						"参数错误或者为空");
				callBack.onCalberioCallBack(3,
						callBackEntity);
			}
			return;
		}

		LogUtil.d("startPay calberioPayEntity = " + calberioPayEntity);

		// The sentinel default marks that no user open id is stored, so paying in that state fails
		// with code 3, just as an empty id or channel does.
		String userOpenId = PreferencesPayUtils.getString(context,
				"user_open_id",
				"empty_user_open_id");
		if (StringUtil.isEmpty(strPayChannelId)
				|| StringUtil.isEmpty(userOpenId)
				|| userOpenId.equals("empty_user_open_id")) {
			PayResult callBackEntity = new PayResult();
			callBackEntity.setResultInfo(3,
					"平台标志 或者 用户ID 为空");
			callBack.onCalberioCallBack(3,
					callBackEntity);
			return;
		}

		// Set only after every check has passed, so a rejected request never marks a payment as in
		// progress.
		bIsPaying = true;

		PayEngine.startPay(context, calberioPayEntity, callBack);

	}

	/**
	 * 描述: 包月功能（局局包月）.
	 * 
	 * @param callback
	 *            the callback
	 */
	public void startCyclePay(final CalberioCyclePayCallback callback) {
		// Reports iErrorCode 1 as both the flag and inside the ActionResult, with an empty msg
		// argument.
		if (!isSupportPay) {
			ActionResult cyclePayResult = new ActionResult();
			cyclePayResult.iErrorCode = 1;
			cyclePayResult.strErrorMsg = "包月支付失败，配置文件不支持支付功能";
			callback.onCalberioCallBack(cyclePayResult.iErrorCode,
					cyclePayResult, "");
			LogUtil.d("包月支付失败，配置文件不支持支付功能");
			return;
		}

		if (bIsPaying) {
			LogUtil.e("支付操作过于频繁！");
			return;
		}

		bIsPaying = true;

		PaymentLogic.CyclePay(callback);

	}

	/**
	 * 描述: 查询订单接口.
	 * 
	 * @param context
	 *            the context
	 * @param CPOrderId
	 *            the cPOrder id
	 * @param queryResultCallback
	 *            回调
	 */
	public void queryOrderInfo(final Context context, final String CPOrderId,
			final CalbeRioCallBack<PayResult> queryResultCallback) {

		if (!isSupportPay) {
			PayResult callBackEntity = new PayResult();
			callBackEntity.setResultInfo(
					3,
					"订单查询失败，配置文件不支持支付功能");
			queryResultCallback.onCalberioCallBack(
					3, callBackEntity);
			LogUtil.d("订单查询失败，配置文件不支持支付功能");
			return;
		}

		// strPayChannelId, strAppId and strAppKey are set only by init, so a query before a
		// successful init fails here with code 3.
		if (StringUtil.isEmpty(strPayChannelId) || StringUtil.isEmpty(strAppId)
				|| StringUtil.isEmpty(strAppKey)
				|| StringUtil.isEmpty(CPOrderId)) {
			PayResult callBackEntity = new PayResult();
			callBackEntity.setResultInfo(3,
					"查询信息为空！");
			queryResultCallback.onCalberioCallBack(3,
					callBackEntity);
			return;
		}

		PayEngine.startQueryOrderInfo(context, CPOrderId, queryResultCallback);

	}

	public void showExitDlg(final Activity activity,
			final CalberioQuitGameListener quitGameListener) {
		
		// detailEntity is filled by the asynchronous fetch started in init, so the system dialog
		// is shown until that request succeeds, and always if it fails or says not to recommend.
		if(null != detailEntity){
			if(detailEntity.isShowRecommendDialog()){
				//需要在UI线程创建对话框
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						//弹出推荐对话
						CalberioQuitGameDialog quitGameDialog = new CalberioQuitGameDialog(
								activity, detailEntity, quitGameListener, ResouceLoad
										.getStyleResource(activity, "fullscreen_dialog"));
						quitGameDialog.show();
						quitGameDialog.setCancelable(true);
					}
				});
				return;
			}
		}
		//否则使用系统对话框
		showSystemDialog(activity, quitGameListener);
		
	}
	
	private void showSystemDialog(final Activity activity,final CalberioQuitGameListener quitGameListener){
		// Dialogs must be built on the UI thread. Note the reversed roles: the positive button
		// carries the cancel text and only dismisses, while the negative button confirms the exit.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setMessage(ResouceLoad
						.getStringResource(activity, "calberio_check_exit_game"));

				builder.setPositiveButton(ResouceLoad.getStringResource(activity,
						"calberio_cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.setNegativeButton(ResouceLoad.getStringResource(activity,
						"calberio_sure"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// After the listener runs, the data center is told the page
								// paused, and then System.exit(0) ends the whole process.
								if (quitGameListener != null) {
									quitGameListener.onGameFinish();
								}
								
								dialog.dismiss();
								
								//确定后, 进行数据监控.
								LDataCenter.getInstance(activity).pagePause();
								
								System.exit(0);

							}
						}).create().show();

			}
		});
	}

	private void initDataMoniter(Activity context, String appid) {

		// The server URL is set statically before the data center instance is initialized, so init
		// sends to the configured domain.
		LDataCenter.setServerUrl(configInfo.getDataServerDomain());

		LDataCenter.getInstance(context).init();

		PayConfigEntity entity = new PayConfigEntity();
		entity.appId = appid;
		entity.currency = strCurrency;
		// The two gameType strings are sent to the data center exactly as written.
		entity.gameType = bIsOperatorCycleGame ? "cycleGmae" : "normalGame";
		entity.tryPlayTime = iTryPlayTime + "";

		LDataCenter.getInstance(context).addPayConfigData(entity);

		LDataCenter.getInstance(context).setAppConfig(appid, strBrand,
				strPayChannelId);
		// Reports the init activity as the resumed page, using its simple and fully qualified
		// class names.
		LDataCenter.getInstance(context).pageResume(
				context.getClass().getSimpleName(),
				context.getClass().getName());

	}

	private void showSDKInitErrorDlg(final Context context) {
		LogUtil.d("---showSDKInitErrorDlg ---");
		// Any exception while building or showing the dialog is only logged; when the dialog does
		// appear, its no-button ends the process.
		try {
			final ErrorTipsDialog dialog = new ErrorTipsDialog(
					context,
					ResouceLoad.getStyleResource(context, "Theme_FloatActivity"),
					ResouceLoad.getStringResource(context, "game_init_faild"));
			dialog.show();

			dialog.setButtonNoListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					System.exit(0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("---showSDKInitErrorDlg Exception---");
		}

	}
	
	/**
	 * 描述: 获取游戏信息配置文件里面的info标签内容.
	 * @return String
	 */
	public String getGameInfo(Activity activity){
		// Parses the config file again on every call instead of using the configInfo cached by
		// init, so it does not depend on init having run.
		return ConfigUtils.getConfigInfo(activity).getGameInfo().getInfoGameUse();
	}
	
}
