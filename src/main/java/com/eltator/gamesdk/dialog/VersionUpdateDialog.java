/*
 * Builds the update prompt from the fragment's arguments: versionName goes into the title,
 * UpdateTip becomes the message, and the update button starts the download of downloadPath with
 * the DOWNLOADTYPE value, this fragment acting as listener. The fragment dismisses itself once the
 * download reports finished.
 */
package com.eltator.gamesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.eltator.gamesdk.versionupdates.DownloadManagerUtils;

/*版本更新弹窗：UpdateType 为 "2" 可关闭，"3" 强制更新不可关闭*/
public class VersionUpdateDialog extends DialogFragment implements DownloadManagerUtils.DownloadListener {
    public static final String DOWNLOADTYPE = "downloadType";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        // Any other value, including a missing UpdateType, counts as not forced, which leaves the
        // cancel button and cancelability in place.
        boolean force = "3".equals(bundle.getString("UpdateType"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("发现新版本 " + bundle.getString("versionName"))
                .setMessage(bundle.getString("UpdateTip"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManagerUtils.getInstance(getActivity()).startDown(bundle.getString("downloadPath"),
                                bundle.getString(DOWNLOADTYPE), VersionUpdateDialog.this);
                    }
                });
        if (!force) {
            builder.setNegativeButton("取消", null);
        }
        setCancelable(!force);
        return builder.create();
    }

    @Override
    public void onDownloadFinish() {
        // Allowing state loss avoids the exception that a plain dismiss throws if the host
        // activity has already saved its state when the download finishes.
        dismissAllowingStateLoss();
    }
}
