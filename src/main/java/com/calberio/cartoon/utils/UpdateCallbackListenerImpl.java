/*
 * Turns an update-check callback into the UI flow for downloading and installing a new APK.
 * onUpdate may arrive on any thread, so it and the download thread only post messages to a Handler
 * on the main looper. That handler shows the update dialog, the progress dialog or the retry
 * prompt, or starts installation. The OK button hands the URL to downloadUpdate, which streams the
 * file to filePath on a worker thread. The downloading flag keeps a second download from starting
 * until a failure clears it. On success the installer is launched and this process is killed.
 */
package com.calberio.cartoon.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.renmevex.update.RenmeVexUpdateInfo;
import com.renmevex.update.IUpdateCallbackListener;
import com.calberio.cartoon.view.DialogUpdata;
import com.calberio.cartoon.view.DownloadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;

public class UpdateCallbackListenerImpl implements IUpdateCallbackListener {
    /**
     * Message codes for the main-thread handler; progress messages carry the percentage in the
     * "proValue" bundle entry.
     */
    private static final int WHAT_UPDATE_SUCCESS = 1;
    private static final int WHAT_DOWNLOAD_SUCCESS = 2;
    private static final int WHAT_DOWNLOAD_PROGRESS = 3;
    private static final int WHAT_DOWNLOAD_FAILED = 4;
    private boolean cancelUpdate = false;
    /**
     * Set before a download thread starts and cleared only by the failure message, so repeated OK
     * taps or retries cannot start a second download while one is running.
     */
    private boolean downloading = false;
    private Context mContext;
    private String updateUrl;
    private Bitmap bitmap = null;
    private Handler handler = null;
    /**
     * Progress dialog, created by the first progress message and dismissed and nulled on failure,
     * so a retry builds a new one.
     */
    DownloadDialog dlg = null;
    private String desc;
    private UpdateCancelListener cancelListener;
    /**
     * Fixed target path, so each download overwrites the previous update.apk.
     */
    private String filePath;

    public UpdateCallbackListenerImpl(Context argContext) {
        mContext = argContext;
        // Bound to the context's main looper, so all dialog work runs on the UI thread whichever
        // thread posts the message.
        handler = new Handler(argContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_UPDATE_SUCCESS:
                        final RenmeVexUpdateInfo renmeVexUpdateInfo = (RenmeVexUpdateInfo) msg.obj;
                        if (renmeVexUpdateInfo != null) {
                            final DialogUpdata dialogUpdata = new DialogUpdata(mContext);
                            // TYPE_SYSTEM_ALERT lets the dialog show from a non-activity context
                            // above other windows; this window type needs the system alert window
                            // permission.
                            dialogUpdata.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            dialogUpdata.show();
                            dialogUpdata.setTVDescText(renmeVexUpdateInfo.getAppDesc());
                            dialogUpdata.setBtnOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty URL makes OK do nothing; the dialog is not
                                    // dismissed on this path in either case.
                                    if (!TextUtils.isEmpty(renmeVexUpdateInfo.getAppUrl())) {
                                        updateUrl = renmeVexUpdateInfo.getAppUrl();
                                        desc = renmeVexUpdateInfo.getAppDesc();
                                        downloadUpdate();
                                    }
                                }
                            });
                            dialogUpdata.setBtnCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogUpdata.dismiss();
                                    if (cancelListener != null) {
                                        cancelListener.onCancel();
                                    }
                                }
                            });

                            // Covers cancelling by the back key; the Cancel button calls dismiss,
                            // which does not fire this listener, so each path notifies
                            // cancelListener once.
                            dialogUpdata.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (cancelListener != null) {
                                        cancelListener.onCancel();
                                    }
                                }
                            });
                        } else {
                            // A null info sends this broadcast in place of showing any dialog.
                            mContext.sendBroadcast(new Intent("com.action.ISNEW"));
                        }
                        break;
                    case WHAT_DOWNLOAD_SUCCESS:
                        installApplication(mContext);
                        // The installer activity was started just before, and no code in this
                        // process runs after this call.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                    case WHAT_DOWNLOAD_PROGRESS:
                        Bundle bundle = msg.getData();
                        int proValue = bundle.getInt("proValue");
                        showDownloadDlg(proValue);
                        break;
                    case WHAT_DOWNLOAD_FAILED:
                        // Clearing the flag here is what allows the retry button to start a new
                        // download.
                        downloading = false;
                        if (dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }
                        downloadFailedDialog();
                        break;
                }

                super.handleMessage(msg);
            }

        };
        filePath = CommonUtils.getDownloadPath(argContext) + File.separator
                + "update.apk";
    }

    @Override
    public void onUpdate(RenmeVexUpdateInfo argRenmeVexUpdateInfo) {
        handler.sendMessage(handler.obtainMessage(WHAT_UPDATE_SUCCESS, argRenmeVexUpdateInfo));
    }

    public void setCancelListener(UpdateCancelListener listener) {
        // Null is ignored, so a listener once set cannot be cleared through this method.
        if (listener != null) {
            this.cancelListener = listener;
        }
    }

    protected void downloadFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.create();
        builder.setTitle("网络提示");
        builder.setMessage("网络故障，请重试？");
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retries with the updateUrl stored by the last OK tap.
                downloadUpdate();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog failedDialog = builder.create();
        failedDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        failedDialog.show();
    }

    /**
     * 显示正在下载对话框
     */
    private void showDownloadDlg(int proValue) {
        // The first progress message only creates and shows the dialog and its value is not
        // displayed; later messages update the bar and text when the value is positive. Without a
        // known content length no progress message is posted, so this dialog never appears.
        if (dlg == null) {
            LogUtil.d("升级下载框弹出");
            dlg = new DownloadDialog(mContext, true);
            dlg.setTvText("正在升级中...请稍后");
            dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dlg.setCanceledOnTouchOutside(false);
            // Not cancelable, so the user cannot close the dialog while the download runs.
            dlg.setCancelable(false);
            dlg.show();
        } else {
            LogUtil.d("dlg不等null");
            if (proValue > 0) {
                dlg.setProgressValue(proValue);
                dlg.setTvProgress(proValue + "%");
            }
        }

    }

    /**
     * 在后台线程下载升级包，并通过 handler 报告进度和结果
     */
    private void downloadUpdate() {
        // Called only from click handlers on the main thread, so this check and the set below run
        // on one thread.
        if (downloading) {
            return;
        }
        downloading = true;
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    File apkFile = new File(filePath);
                    URL url = new URL(updateUrl);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    int downloadSize = 0;
                    // Is -1 when the server sends no length; progress reporting is then skipped
                    // but the download still proceeds.
                    int fileSize = conn.getContentLength();
                    Log.i("aaaa", "fileSize=" + fileSize);
                    is = conn.getInputStream();
                    fos = new FileOutputStream(apkFile);
                    byte[] buf = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        // read returns -1 at end of stream; clamping keeps the running total from
                        // dropping on that final call.
                        downloadSize += Math.max(numread, 0);
                        // For a 2048-byte file, a first read of 1024 bytes reports 50; a message
                        // is posted after every read, including the end-of-stream one that reports
                        // 100.
                        if (fileSize > 0) {

                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("proValue",
                                    baifenbi(downloadSize, fileSize));
                            msg.setData(data);
                            msg.what = WHAT_DOWNLOAD_PROGRESS;
                            handler.sendMessage(msg);
                        }
                        // End of stream is treated as completion: the file is closed, its path
                        // passed to CommonUtils.modifyFilePermissions, and success is posted
                        // before leaving the loop.
                        if (numread <= 0) {
                            fos.close();
                            Log.d("Calberio_SDK", "<---- finish download --->  ");
                            CommonUtils.modifyFilePermissions(filePath);
                            handler.sendEmptyMessage(WHAT_DOWNLOAD_SUCCESS);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    // Any failure, such as a bad URL or network error, posts the failure message,
                    // which clears downloading and shows the retry prompt.
                    handler.sendEmptyMessage(WHAT_DOWNLOAD_FAILED);
                    e.printStackTrace();
                } finally {
                    try {
                        // On the success path the streams were already closed; IOExceptions from
                        // closing here are ignored.
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        }.start();
    }


    /**
     * Converts downloaded/total into a whole percentage by truncation, e.g. 1023 of 2048 is
     * 49.951..., formatted as "49.95" and returned as 49. Locale.US fixes the decimal point so
     * Double.valueOf can parse the string, and values up to 100 never get a grouping separator.
     */
    private int baifenbi(int downloaded, int total) {
        // 创建一个数值格式化对象
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);

        String result = numberFormat.format((float) downloaded
                / (float) total * 100);

        double result_double = Double.valueOf(result);

        return (int) result_double;
    }

    /**
     * 安装应用
     *
     * @param context
     */
    private void installApplication(Context context) {
        // 下载到本地后执行安装
        Log.e("aaaa", filePath);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not an activity; the file URI with the package-archive MIME type routes the
        // intent to the package installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)),
                "application/vnd.android.package-archive");
        context.getApplicationContext().startActivity(intent);
    }


    /**
     * Decodes update_bg.png from assets and returns null if the asset cannot be opened.
     */
    private Bitmap getUpdateBgBitmap() {
        Bitmap updateBg = null;
        try {
            // 打开assets资源文件，获得InputStream对象
            final InputStream is = mContext.getAssets().open("update_bg.png");
            // 通过InputStream 创建出Bitmap对象
            updateBg = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.e("aaaa", "IOException");
            e.printStackTrace();
        }
        return updateBg;
    }

    /**
     * Notified when the user declines the update, either with the Cancel button or by cancelling
     * the dialog.
     */
    public interface UpdateCancelListener {
        void onCancel();
    }
}
