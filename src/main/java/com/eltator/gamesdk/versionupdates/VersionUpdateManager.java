/*
 * Asks the update endpoint whether a new version exists and acts on the answer: update types 2 and
 * 3 open VersionUpdateDialog, while type 1 starts TwDownLoadService in the background. After
 * starting that service it looks in /TwDownload/ for a file with the APK's name, and if one is
 * there it switches the type to 2 and shows the dialog. The Activity from the latest checkVersion
 * call is kept in a field, and the asynchronous callback uses it later to start the service and
 * show the dialog.
 */
package com.eltator.gamesdk.versionupdates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.eltator.gamesdk.Service.TwDownLoadService;
import com.eltator.gamesdk.dialog.VersionUpdateDialog;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.VersionUpdateBean;

import java.io.File;

public class VersionUpdateManager {
    private static VersionUpdateManager defaultInstance;
    public static final String StoragePublicDirectory = "/TwDownload/";

    private File targetApkFile;

    /**
     * Creates one shared instance lazily under a class lock.
     */
    public static VersionUpdateManager getDefault() {
        if (defaultInstance == null) {
            synchronized (VersionUpdateManager.class) {
                if (defaultInstance == null) {
                    defaultInstance = new VersionUpdateManager();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Overwritten on every checkVersion call; the callback uses whatever Activity is stored when
     * the response arrives.
     */
    private Activity context;

    public void checkVersion(Activity context) {
        this.context = context;
        TwHttpUtils.getInstance()
                .post()
                .url("https://service.example/update.php")
                .addDo("update")
                .build()
                .execute(new Callback<VersionUpdateBean>(VersionUpdateBean.class) {
                    @Override
                    protected void onError(int ret, String msg) {

                    }

                    @Override
                    protected void onNext(VersionUpdateBean versionUpdateBean) {
                        try {
                            // Only isUpdate == 1 acts; a null updateType throws inside the try and
                            // is swallowed, so nothing is shown, and any type other than 1, 2 or 3
                            // is ignored.
                            if (versionUpdateBean.getIsUpdate() == 1) {//判断是否更新了
                                if (versionUpdateBean.getUpdateType().equals("2") || versionUpdateBean.getUpdateType().equals("3")) {
                                    showUpdateView(versionUpdateBean);
                                } else if (versionUpdateBean.getUpdateType().equals("1")) {
                                    startDownLoad(versionUpdateBean);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*开启后台Service 下载安装包*/
    private void startDownLoad(VersionUpdateBean versionUpdateBean) {
        // The download URL travels under DOWNLOADTASKTAG and the update type under
        // DOWNLOADTASKTYPE, keys shared with DownloadManagerUtils.
        Intent intent = new Intent(context, TwDownLoadService.class);
        intent.putExtra(DownloadManagerUtils.DOWNLOADTASKTAG, versionUpdateBean.getDownloadPath());
        intent.putExtra(DownloadManagerUtils.DOWNLOADTASKTYPE, versionUpdateBean.getUpdateType());
        context.startService(intent);
        //安装流程
        if (!TextUtils.isEmpty(versionUpdateBean.getDownloadPath())) {
            String apkName = null;
            try {
                // For example, a downloadPath ending in /files/game-3.apk gives game-3.apk, the
                // same name DownloadManagerUtils gives its file, so the lookup below can find it.
                apkName = versionUpdateBean.getDownloadPath().substring(versionUpdateBean.getDownloadPath().lastIndexOf("/") + 1, versionUpdateBean.getDownloadPath().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(apkName)) {
                //获取公共下载目录
                targetApkFile = Environment.getExternalStoragePublicDirectory(StoragePublicDirectory);
                if (targetApkFile == null) {
                    return;
                } else {
                    //如果不存在，则重新创建新的文件夹
                    if (!targetApkFile.exists()) {
                        targetApkFile.mkdirs();
                    }
                    File[] file = targetApkFile.listFiles();
                    if (file != null) {
                        for (int i = 0; i < file.length; i++) {
                            String fileName = file[i].getName();
                            if (apkName.equals(fileName)) {
                                // Setting type 2 makes the dialog behave as it does for a
                                // server-sent type 2 update.
                                versionUpdateBean.setUpdateType("2");
                                showUpdateView(versionUpdateBean);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the update fields to VersionUpdateDialog as string arguments under fixed keys, which
     * the dialog must read with the same keys, and shows it through the Activity's platform
     * FragmentManager.
     */
    private void showUpdateView(VersionUpdateBean versionUpdateBean) {
        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("UpdateTip", versionUpdateBean.getUpdateTip());
        bundle.putString("downloadPath", versionUpdateBean.getDownloadPath());
        bundle.putString("versionName", versionUpdateBean.getSdkVersionName());
        bundle.putString("UpdateType", versionUpdateBean.getUpdateType());
        bundle.putString(VersionUpdateDialog.DOWNLOADTYPE, versionUpdateBean.getDownloadType());
        versionUpdateDialog.setArguments(bundle);
        versionUpdateDialog.show(context.getFragmentManager(), "versionUpdateDialog");
    }
}
