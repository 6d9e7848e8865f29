/*
 * Runs an update package download in the background: each start command passes the intent's URL
 * and type extras to the DownloadManagerUtils singleton, with this service as listener, and the
 * service stops itself on the finish callback.
 */
package com.eltator.gamesdk.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eltator.gamesdk.versionupdates.DownloadManagerUtils;

/*后台下载安装包，下载结束后停止*/
public class TwDownLoadService extends Service implements DownloadManagerUtils.DownloadListener {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be used through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadManagerUtils.getInstance(this).startDown(intent.getStringExtra(DownloadManagerUtils.DOWNLOADTASKTAG),
                intent.getStringExtra(DownloadManagerUtils.DOWNLOADTASKTYPE), this);
        return START_NOT_STICKY;
    }

    @Override
    public void onDownloadFinish() {
        stopSelf();
    }
}
