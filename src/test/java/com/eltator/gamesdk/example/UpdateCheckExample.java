/*
 * Walks the update check end to end under Robolectric. A bare activity starts the check in
 * onCreate, and run waits for the HTTP answer to reach the main looper. It then prints whichever
 * outcomes appeared: a dialog, a started TwDownLoadService, an install intent or enqueued
 * DownloadManager requests. VersionUpdateTest reuses its static helpers.
 */
package com.eltator.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.eltator.gamesdk.Service.TwDownLoadService;
import com.eltator.gamesdk.versionupdates.VersionUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/*
 * The start: a game's Activity that checks for an update, launched under Robolectric (the host here), against
 * the update server's stand-in stubs/UpdateServer.java on 127.0.0.1:${stub.port} (default 8765), which is
 * given to the JVM as the proxy for service.example (https:// sent as http://, see https/Handler). Prints what
 * the SDK did. Not a test: run it from the README.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckExample {

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs inside setup(), so the check is already under way when run continues past the
            // activity build.
            VersionUpdateManager.getDefault().checkVersion(this);
        }
    }

    /* A device has the downloads provider; Robolectric's package manager needs it installed. */
    public static void installDownloadsProvider(Context context) {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        // The tests show that without an enabled downloads package the SDK opens the URL in a
        // browser instead of enqueuing a download.
        shadowOf(context.getPackageManager()).installPackage(downloads);
    }

    /* Waits for the SDK's HTTP answer to be posted to the main thread, then runs it. */
    public static void awaitAnswer() throws InterruptedException {
        // Drains what is queued, then polls every 25 ms for up to 400 rounds (10 seconds) while
        // the main looper stays idle, and finally runs whatever arrived; on timeout nothing runs.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // The proxy properties are set before the activity is built, because its onCreate sends
        // the request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("stub.port", "8765"));
        // With / as the external storage root, downloads target /TwDownload, as the tests assert.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/"));
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        installDownloadsProvider(game);
        awaitAnswer();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Update type 1 starts the service rather than showing a dialog when no package is
        // present, so either result may be null.
        Intent service = shadowOf(game).getNextStartedService();
        if (service != null) {
            System.out.println("service started: " + service.getComponent().getClassName() + " " + service.getExtras());
            // Robolectric only records started services, so the service is created and its start
            // command is run by hand.
            Robolectric.buildService(TwDownLoadService.class, service).create().startCommand(0, 1);
        }
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            // The cancel button is listed only when visible; a forced type 3 shows just the update
            // button.
            System.out.println("buttons: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + (dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE ? ", " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() : "")
                    + "; cancelable: " + shadowOf(dialog).isCancelable());
            System.out.println("clicking " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            // Idling the looper afterwards runs any work the click posted, such as an install
            // intent when the package file already exists.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        if (started != null) {
            System.out.println("install started: " + started.getData() + " " + started.getType());
        }
        if (dialog == null && service == null) {
            System.out.println("no update shown");
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int id = 0; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            System.out.println("download " + id + " enqueued: " + request.getUri() + " -> " + request.getDestination());
        }
    }
}
