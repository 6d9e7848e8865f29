/*
 * Exercises the update flow against an in-process HttpServer that the JVM uses as its HTTP proxy.
 * Each test sets the status and answer, calls the SDK as a game would, and pumps the main looper.
 * It then checks dialogs, started services or activities, enqueued DownloadManager requests,
 * toasts and the listener's finish count. setUp clears the DownloadManagerUtils singleton and
 * tearDown deletes the package file, so tests do not leak state into each other.
 */
package com.eltator.gamesdk.versionupdates;

import static com.eltator.gamesdk.example.UpdateCheckExample.awaitAnswer;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.eltator.gamesdk.Service.TwDownLoadService;
import com.eltator.gamesdk.example.UpdateCheckExample;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/* The update check as a game calls it, against a local server that the JVM reaches as its HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * Its last segment, game-3.4.0.apk, is the file name the tests expect the download to get
     * under /TwDownload.
     */
    private static final String APK_URL = "http://service.example/download/game-3.4.0.apk";
    private static final File APK = new File("/TwDownload/game-3.4.0.apk");

    private HttpServer server;
    /**
     * The server thread reads status and answer on each request, so a test changes them before its
     * next call.
     */
    private int status = 200;
    private String answer;
    /**
     * Holds the raw form body of the latest POST, used to check field order and values.
     */
    private String posted;
    private Activity game;
    /**
     * Counts onDownloadFinish calls made to listener.
     */
    private int finished;
    private final DownloadManagerUtils.DownloadListener listener = () -> finished++;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which then becomes the proxy port, so requests to
        // any host in these tests arrive here.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is served: the request body is stored in posted, then answer is sent with
        // status as its code and its exact byte length.
        server.createContext("/", exchange -> {
            posted = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            byte[] body = answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/"));
        // Nulls the static field by reflection, so getInstance builds a fresh DownloadManagerUtils
        // in each test.
        Field manager = DownloadManagerUtils.class.getDeclaredField("sAppUpgradeManager");
        manager.setAccessible(true);
        manager.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateCheckExample.installDownloadsProvider(game);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        APK.delete();
        // File.delete removes the /TwDownload directory only if it is empty.
        APK.getParentFile().delete();
    }

    /**
     * Fills the three varying fields into an answer with a fixed URL, tip and version 3.4.0, runs
     * the check and returns the latest dialog Robolectric has seen, which is null if none has been
     * shown.
     */
    private AlertDialog checkVersion(int isUpdate, String updateType, String downloadType) throws Exception {
        answer = "{\"ret\":0,\"isUpdate\":" + isUpdate + ",\"updateType\":\"" + updateType + "\",\"downloadPath\":\"" + APK_URL
                + "\",\"updateTip\":\"修复问题\",\"sdkVersionName\":\"3.4.0\",\"downloadType\":\"" + downloadType + "\"}";
        VersionUpdateManager.getDefault().checkVersion(game);
        awaitAnswer();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void complete(int downloadStatus) {
        // Gives the newest request the given status and broadcasts DOWNLOAD_COMPLETE; idling the
        // looper delivers the broadcast so the SDK handles it as a finished download.
        shadowOf(downloads().getRequest(downloads().getRequestCount() - 1)).setStatus(downloadStatus);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateTypes2And3ShowTheDialogOnly3CannotBeClosed() throws Exception {
        AlertDialog dialog = checkVersion(1, "2", "2");
        // The body shows do first, then appid and version, with the posted version 3.3.2 older
        // than the answer's 3.4.0.
        assertEquals("do=update&appid=&version=3.3.2", posted);
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).getTitle().toString().contains("3.4.0"));
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());

        // Dismissed first so that the later assertions read the dialog from the second check.
        dialog.dismiss();
        dialog = checkVersion(1, "3", "2");
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void updateButtonEnqueuesTheApkIntoTwDownloadAndKeepsItsId() throws Exception {
        checkVersion(1, "2", "2").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(APK_URL, request.getUri().toString());
        assertEquals("file://" + APK.getPath(), request.getDestination().toString());
        assertEquals(0L, SPUtils.get(game, DownloadManagerUtils.DOWNLOADTASKTAG, -1L));
    }

    @Test
    public void updateType1StartsTheDownloadServiceOrTheDialogWhenTheApkIsThere() throws Exception {
        // Type 1 with no local package shows no dialog and starts TwDownLoadService with the URL
        // and type "1" as extras.
        assertNull(checkVersion(1, "1", "2"));
        Intent service = shadowOf(game).getNextStartedService();
        assertEquals(TwDownLoadService.class.getName(), service.getComponent().getClassName());
        assertEquals(APK_URL, service.getStringExtra(DownloadManagerUtils.DOWNLOADTASKTAG));
        assertEquals("1", service.getStringExtra(DownloadManagerUtils.DOWNLOADTASKTYPE));

        // With the package already in /TwDownload, type 1 also shows a cancelable dialog whose
        // update button leads to an ACTION_VIEW install screen.
        assertTrue(APK.createNewFile());
        AlertDialog dialog = checkVersion(1, "1", "2");
        assertTrue(shadowOf(dialog).isCancelable());
        // The second check started the service again; its start command is run here before the
        // click.
        Robolectric.buildService(TwDownLoadService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(game.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void noUpdateOrAFailedCheckShowsNothing() throws Exception {
        // isUpdate 0 shows nothing, and a 500 answer becomes an error callback, so neither a
        // dialog nor a service follows.
        assertNull(checkVersion(0, "2", "2"));
        status = 500;
        assertNull(checkVersion(1, "2", "2"));
        assertNull(shadowOf(game).getNextStartedService());
    }

    @Test
    public void callbackParsesAnswersAndHandsFailuresToOnError() throws Exception {
        List<Object> results = new ArrayList<>();
        Callback<LoginReturn> callback = new Callback<LoginReturn>(LoginReturn.class) {
            @Override
            protected void onError(int ret, String msg) {
                results.add(ret + " " + msg);
            }

            @Override
            protected void onNext(LoginReturn loginReturn) {
                results.add(loginReturn);
            }
        };
        // Answers in order: a success with nested fields, ret 7 passed on with its msg, and a
        // non-JSON body that Gson rejects; the 404 after them adds an "HTTP 404" error.
        String[] answers = {"{\"ret\":0,\"uid\":\"42\",\"config\":{\"game_env\":\"release\"},\"is_force\":{\"login\":1}}",
                "{\"ret\":7,\"msg\":\"sign error\"}", "<html>"};
        for (String body : answers) {
            answer = body;
            TwHttpUtils.getInstance().post().url("http://service.example/passport.php").addDo("login").build().execute(callback);
            awaitAnswer();
        }
        status = 404;
        TwHttpUtils.getInstance().post().url("http://service.example/passport.php").addDo("login").build().execute(callback);
        awaitAnswer();

        LoginReturn login = (LoginReturn) results.get(0);
        assertEquals("42", login.getUid());
        assertEquals("release", login.getConfig().getGame_env());
        assertEquals(1, login.getIs_force().getLogin());
        assertEquals("7 sign error", results.get(1));
        // Only the prefix is checked, since the parser's message text is not fixed here.
        assertTrue(results.get(2).toString().startsWith(Callback.ERROR_REQUEST + " "));
        assertEquals(Callback.ERROR_REQUEST + " HTTP 404", results.get(3));
    }

    @Test
    public void serviceDownloadsItsUrlAndStopsWhenItHasNone() {
        Intent intent = new Intent(game, TwDownLoadService.class)
                .putExtra(DownloadManagerUtils.DOWNLOADTASKTAG, APK_URL).putExtra(DownloadManagerUtils.DOWNLOADTASKTYPE, "1");
        TwDownLoadService service = Robolectric.buildService(TwDownLoadService.class, intent).create().startCommand(0, 1).get();
        assertEquals(APK_URL, shadowOf(downloads().getRequest(0)).getUri().toString());
        // A service given a URL keeps running until that download reports finished.
        assertFalse(shadowOf(service).isStoppedBySelf());

        // With no extras, the URL is null and the service stops itself at once.
        service = Robolectric.buildService(TwDownLoadService.class, new Intent()).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void completedDownloadInstallsThroughTheFileProviderExceptForType1() throws Exception {
        // A finished type 2 download is offered for install through the app's FileProvider content
        // URI, and the listener is told once.
        DownloadManagerUtils.getInstance(game).startDown(APK_URL, "2", listener);
        assertTrue(APK.createNewFile());
        complete(DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("content://com.eltator.gamesdk.eltator.fileProvider/TwDownload/game-3.4.0.apk", install.getData().toString());
        assertEquals(1, finished);

        assertTrue(APK.delete());
        // A finished type 1 download launches no installer but still notifies the listener.
        DownloadManagerUtils.getInstance(game).startDown(APK_URL, "1", listener);
        assertTrue(APK.createNewFile());
        complete(DownloadManager.STATUS_SUCCESSFUL);
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
        assertEquals(2, finished);
    }

    @Test
    public void failedDownloadShowsAToastAndTellsTheListener() {
        DownloadManagerUtils.getInstance(game).startDown(APK_URL, "2", listener);
        // A failed status shows the failure toast and still counts as finished.
        complete(DownloadManager.STATUS_FAILED);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, finished);
    }

    @Test
    public void startDownSkipsTheRequestWhenTheApkIsThereARunningOneOrNoProvider() throws Exception {
        DownloadManagerUtils.getInstance(game).startDown(APK_URL, "2", listener);
        // A request reported as running blocks a second start with a toast, leaving one request.
        shadowOf(downloads().getRequest(0)).setStatus(DownloadManager.STATUS_RUNNING);
        DownloadManagerUtils.getInstance(game).startDown(APK_URL, "2", listener);
        assertEquals("后台正在下载中，无需重复下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());

        // While the earlier request still reads running, the present file is not installed; once
        // that request reads successful, startDown installs it and notifies the listener.
        assertTrue(APK.createNewFile());
        DownloadManagerUtils.getInstance(game).startDown(APK_URL, "2", listener);
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
        shadowOf(downloads().getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DownloadManagerUtils.getInstance(game).startDown(APK_URL, "2", listener);
        assertEquals(Intent.ACTION_VIEW, shadowOf(game.getApplication()).getNextStartedActivity().getAction());
        assertEquals(1, finished);

        assertTrue(APK.delete());
        // With the downloads provider disabled, startDown opens the URL in a browsable intent and
        // enqueues nothing.
        game.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        DownloadManagerUtils.getInstance(game).startDown(APK_URL, "2", listener);
        Intent browser = shadowOf(game.getApplication()).getNextStartedActivity();
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(APK_URL, browser.getDataString());
        assertEquals(1, downloads().getRequestCount());
    }
}
