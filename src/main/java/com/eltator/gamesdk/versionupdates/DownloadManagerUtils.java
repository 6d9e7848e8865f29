/*
 * Downloads an APK into the public /TwDownload/ directory through the system DownloadManager and
 * then opens the package installer for it. startDown picks the path: it reuses an existing file of
 * the same name, refuses a second download while the last recorded task is pending, running or
 * paused, hands the URL to a browser when the downloads provider is disabled, and otherwise
 * enqueues a request. The task id is kept in a field and stored through SPUtils, and a receiver
 * registered after enqueueing calls checkStatus, which installs or reports failure and then
 * notifies the DownloadListener. The shared instance holds apkName, downloadType and the listener,
 * so each startDown call replaces the previous values.
 */
package com.eltator.gamesdk.versionupdates;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;

import java.io.File;

public class DownloadManagerUtils {

    public static final String DOWNLOADTASKTAG = "downloadTaskId";
    public static final String DOWNLOADTASKTYPE = "downloadTaskType";
    public static final String StoragePublicDirectory = "/TwDownload/";
    /**
     * volatile is what makes the double-checked locking in getInstance correct, so no thread sees
     * a partly built instance.
     */
    private static volatile DownloadManagerUtils sAppUpgradeManager;
    private Context appContext;

    /**
     * Copied from startDown; the value "1" makes installApk return without installing.
     */
    private String downloadType;

    private File targetApkFile;

    private String downloadApkPath;

    /**
     * Last path segment of the download URL, also used as the file name in the target directory;
     * installApk rebuilds the file from it.
     */
    private String apkName;

    public DownloadManagerUtils(Context context) {
        this.appContext = context;
    }

    /**
     * Creates the instance lazily under a class lock; the context from the first call is kept and
     * contexts passed later are ignored, while the public constructor can still make separate
     * instances.
     */
    public static DownloadManagerUtils getInstance(Context context) {
        if (sAppUpgradeManager == null) {
            synchronized (DownloadManagerUtils.class) {
                if (sAppUpgradeManager == null) {
                    sAppUpgradeManager = new DownloadManagerUtils(context);
                }
            }
        }
        return sAppUpgradeManager;
    }

    private DownloadManager downloader;

    /**
     * Id that checkStatus looks up; loaded from SPUtils before the duplicate check (0 when nothing
     * was stored) and then overwritten by enqueue.
     */
    private long downloadTaskId;

    /**
     * Replaced on every startDown call, so checkStatus notifies whichever listener was set last.
     */
    private DownloadListener downloadListener;

    public interface DownloadListener {
        void onDownloadFinish();
    }

    /*开始下载*/
    public void startDown(String apkDownloadUrl, String typepass, DownloadListener downloadListener) {
        // The early exits below (empty URL, empty name, no directory, file already present) call
        // the listener at once; the enqueue path leaves that to checkStatus, and the
        // duplicate-task and browser paths never call it.
        this.downloadListener = downloadListener;
        downloadType = typepass;
        if (TextUtils.isEmpty(apkDownloadUrl)) {
            downloadListener.onDownloadFinish();
        } else {
            //添加获取到apk名字
            try {
                apkName = apkDownloadUrl.substring(apkDownloadUrl.lastIndexOf("/") + 1, apkDownloadUrl.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(apkName)) {
                downloadListener.onDownloadFinish();
            } else {
                //获取公共下载目录
                targetApkFile = Environment.getExternalStoragePublicDirectory(StoragePublicDirectory);
                if (targetApkFile == null) {
                    downloadListener.onDownloadFinish();
                } else {
                    //如果不存在，则重新创建新的文件夹
                    if (!targetApkFile.exists()) {
                        targetApkFile.mkdirs();
                    }
                    downloadApkPath = targetApkFile.getPath() + apkName;
                    //目录下已有同名apk（且不是仍在下载中的文件）则直接安装
                    File[] file = targetApkFile.listFiles();
                    if (file != null) {
                        for (int i = 0; i < file.length; i++) {
                            String fileName = file[i].getName();
                            // A same-named file is treated as complete only when the recorded task
                            // is not pending, running or paused; otherwise the loop goes on and
                            // the duplicate check below stops the call.
                            if (apkName.equals(fileName) && !isDownloading()) {
                                installApk();
                                downloadListener.onDownloadFinish();
                                return;
                            }
                        }
                    }
                    try {
                        // Reads the enabled state of the system downloads provider; if that
                        // package does not exist the call throws IllegalArgumentException, which
                        // the catch below logs, and nothing is downloaded.
                        int state = appContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                        // Only the three disabled states send the URL to a browser; the default
                        // and enabled states both use DownloadManager.
                        if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                            if (downloader == null) {
                                downloader = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            }

                            //如果有相同下载任务，则退出
                            Query query = new Query();
                            // SPUtils returns 0L when no id was stored; a lookup by an id with no
                            // row gives an empty cursor, so the active-task check is skipped.
                            downloadTaskId = (long) SPUtils.get(appContext, DOWNLOADTASKTAG, 0L);
                            query.setFilterById(downloadTaskId);
                            Cursor cur = downloader.query(query);
                            if (cur.moveToFirst()) {
                                int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                int status = cur.getInt(columnIndex);
                                // An active task ends the call with a toast and no listener call,
                                // so only one download is queued at a time.
                                if (DownloadManager.STATUS_RUNNING == status || DownloadManager.STATUS_PAUSED == status || DownloadManager.STATUS_PENDING == status) {
                                    cur.close();
                                    Toast.makeText(appContext, "后台正在下载中，无需重复下载", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            cur.close();

                            Request down = new Request(Uri.parse(apkDownloadUrl));
                            down.setVisibleInDownloadsUi(true);
                            down.setMimeType("application/vnd.android.package-archive");
                            //设置通知栏可见，下载完成后仍显示
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                // Keeps the system notification visible after the download
                                // finishes.
                                down.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            }
                            //下载到公共下载目录
                            down.setDestinationUri(Uri.fromFile(new File(targetApkFile, apkName)));
                            // The id goes into the field for checkStatus and through SPUtils so
                            // that later startDown and isDownloading calls can find the task.
                            downloadTaskId = downloader.enqueue(down);
                            SPUtils.put(appContext, DOWNLOADTASKTAG, downloadTaskId);
                            // Registered after each enqueue and unregistered in checkStatus only
                            // on success or failure.
                            appContext.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        } else {
                            // 使用浏览器下载
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // No receiver is registered on this branch, so no install step or
                            // listener call follows.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse(apkDownloadUrl));
                            appContext.startActivity(intent);
                        }
                    } catch (Exception e) {
                        TwLogUtils.e(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Ignores the intent's own extras and re-queries the task held in downloadTaskId, so a
     * completion broadcast for any task leads to a status check of this one.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    //main used to monitor download status
    private void checkStatus() {
        //query by download ID
        Query query = new Query();
        // Relies on downloader having been set in startDown, which always happens before the
        // receiver is registered.
        query.setFilterById(downloadTaskId);
        Cursor c = downloader.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            // Paused, pending and running leave the receiver registered so a later broadcast
            // checks again; success and failure both unregister it and notify the listener.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL://auto install the apk
                    installApk();
                    appContext.unregisterReceiver(mReceiver);
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinish();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
                    appContext.unregisterReceiver(mReceiver);
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinish();
                    }
                    break;
            }
        }
        c.close();
    }

    //上次记下的下载任务是否仍在进行
    private boolean isDownloading() {
        // Obtains its own DownloadManager and reads the id stored through SPUtils rather than the
        // fields, so it works before startDown has set either of them.
        Cursor cur = ((DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new Query().setFilterById((long) SPUtils.get(appContext, DOWNLOADTASKTAG, 0L)));
        if (cur == null) {
            return false;
        }
        // A missing row counts as successful, that is, not downloading, so a task no longer known
        // to the system does not block reuse of the file.
        int status = cur.moveToFirst() ? cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_SUCCESSFUL;
        cur.close();
        return DownloadManager.STATUS_RUNNING == status || DownloadManager.STATUS_PAUSED == status || DownloadManager.STATUS_PENDING == status;
    }

    // install download completed apk version
    private void installApk() {
        try {
            // Download type "1" skips the install entirely, although callers still get their
            // listener call.
            if (!TextUtils.isEmpty(downloadType) && downloadType.equals("1")) {
                return;
            }
            if (TextUtils.isEmpty(downloadApkPath)) {
                Toast.makeText(appContext, "APP安装文件不存在或已损坏", Toast.LENGTH_LONG).show();
            } else {
                // Rebuilds the file from the public directory and apkName; downloadApkPath is only
                // checked for emptiness above.
                File apkFile = new File(Environment.getExternalStoragePublicDirectory(StoragePublicDirectory), apkName);
                if (!apkFile.exists()) {
                    Toast.makeText(appContext, "APP安装文件不存在或已损坏", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // From Android N a file Uri cannot be handed to another app, so the APK is
                    // shared through a FileProvider whose authority is the string from
                    // ApkUtils.getApkPkg plus .eltator.fileProvider; that authority must match a
                    // provider declared in the manifest, or getUriForFile throws and the catch
                    // logs it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        TwLogUtils.i("app package is: " + ApkUtils.getApkPkg(appContext));
                        Uri apkUri = FileProvider.getUriForFile(appContext, ApkUtils.getApkPkg(appContext) + ".eltator.fileProvider", apkFile);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

                    } else {
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    // Both branches set FLAG_ACTIVITY_NEW_TASK, which startActivity needs when
                    // appContext is not an Activity; if no installer activity is found the call
                    // throws and the catch logs it.
                    appContext.startActivity(intent);
                }
            }
        } catch (Exception e) {
            TwLogUtils.e(e.getMessage());
            e.printStackTrace();
        }

    }
}
