/*
 * Launches MainActivity under Robolectric against the local test server and checks each step of
 * startup: fetching the platform config from a host list, falling back to the next host or to
 * retry and reinstall dialogs, reading the channel from the APK or the clipboard, asking for
 * storage permission, comparing versions and loading the game page with a query built from the
 * config. Each test first arranges state through hosts, config, network, the clipboard,
 * preferences or the APK's sourceDir, and only then launches. Many steps end in a dialog, so tests
 * wait for it, check its message and press OK or CANCEL to choose the branch. Results are read
 * from the WebView's last loaded URL, preferences, started intents and the fields configUrlIndex,
 * storagePermissionGranted and messageHandler.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.common.AppHelper;
import app.web.AppConfig;
import app.web.util.AppUtils;
import app.web.util.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.changanyl35mhfse.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void launchLoadsTheGameWithTheFetchedConfig() throws Exception {
        // The first host serves the config, so the second, a failing address, is never needed
        // here.
        hosts(SERVER, "http://127.0.0.1:1");
        MainActivity activity = launch(PackageManager.PERMISSION_GRANTED);
        // Right after launch, before the config arrives, the loading layer is visible and the
        // version label shows v1.0.0.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_loading).getVisibility());
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        runUntil(() -> AppHelper.bridge != null);

        // Once the bridge exists the game page has loaded, and its query carries RunType, plat_id,
        // channel_id, the uuid, the API host as the config host plus /api, an empty invite and the
        // encoded config.
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/game/index.html?"));
        assertTrue(url, url.contains("&RunType=1&plat_id=20657&channel_id=20657001&uuid=" + AppUtils.getUuid()
                + "&host=http://127.0.0.1:18080/api&invite=&platformConfig="));
        // platformConfig is last in the query and holds base64 of the config JSON; 15 is the
        // length of "platformConfig=", so the substring starts at the encoded value, which must
        // decode to the same object as stubs/config.json.
        String config = new String(Base64.decode(url.substring(url.indexOf("platformConfig=") + 15), Base64.DEFAULT));
        assertEquals(com.alibaba.fastjson.JSON.parseObject(new String(Files.readAllBytes(new File("stubs/config.json").toPath()))),
                com.alibaba.fastjson.JSON.parseObject(config));
        // The config's host list is stored as a JSON array under confighostList_release, and the
        // official site under OfficialWebsite.
        assertEquals(com.alibaba.fastjson.JSON.parseArray("[\"http://127.0.0.1:18080\"]"),
                com.alibaba.fastjson.JSON.parseArray(PrefsManager.getInstance().getPrefs().getString("confighostList_release", "")));
        assertEquals("http://127.0.0.1:18080/download.html", PrefsManager.getInstance().getPrefs().getString("OfficialWebsite", ""));
        // The floating service button is visible after the config has loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.float_btn_kefu).getVisibility());
    }

    /**
     * Reads the varargs in triples of action, x and y, dispatches each as one MotionEvent at time
     * 0, then idles the main looper so posted clicks run; a length that is not a multiple of 3
     * throws ArrayIndexOutOfBoundsException.
     */
    private static void touch(View view, int... actionsAndPoints) {
        for (int i = 0; i < actionsAndPoints.length; i += 3) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actionsAndPoints[i], actionsAndPoints[i + 1], actionsAndPoints[i + 2], 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void kefuButtonOpensTheServiceOnATapAndMovesOnADrag() {
        MainActivity activity = launchGame();
        shadowOf(activity).clearNextStartedActivities();
        View kefu = activity.findViewById(R.id.float_btn_kefu);
        float x = kefu.getX();
        // A drag from x 5 to x 105 must move the button by exactly 100 and must not count as a
        // tap, so nothing is started.
        touch(kefu, MotionEvent.ACTION_DOWN, 5, 5, MotionEvent.ACTION_MOVE, 105, 5, MotionEvent.ACTION_UP, 105, 5);
        assertEquals(x + 100, kefu.getX(), 0.01);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Down and up at the same point is a tap, which opens kefu.html on the server in an
        // ACTION_VIEW intent.
        touch(kefu, MotionEvent.ACTION_DOWN, 5, 5, MotionEvent.ACTION_UP, 5, 5);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:18080/kefu.html"), opened.getData());
    }

    @Test
    public void failingHostIsSkippedForTheNext() {
        // The first host fails, so the config comes from the second and the zero-based
        // configUrlIndex ends at 1.
        hosts("http://127.0.0.1:1", SERVER);
        MainActivity activity = launchGame();
        assertEquals(1, activity.configUrlIndex);
    }

    @Test
    public void allHostsFailingOffersRetryAndReinstall() {
        hosts("http://127.0.0.1:1", "http://127.0.0.1:2");
        // OfficialWebsite is put in preferences beforehand because the reinstall branch opens it
        // when every host fails.
        PrefsManager.getInstance().putString("OfficialWebsite", "http://127.0.0.1:18080/download.html");
        MainActivity activity = launch(PackageManager.PERMISSION_GRANTED);
        AlertDialog dialog = waitForDialog();
        assertEquals(activity.getString(R.string.get_channel_config_fail), message(dialog));
        // CANCEL on the failure dialog opens the official site with startActivityForResult, and
        // the WebView is never created.
        click(dialog, CANCEL);
        Intent site = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("http://127.0.0.1:18080/download.html"), site.getData());
        assertNull(MainActivity.webView);
    }

    @Test
    public void noUsableNetworkOffersRetry() {
        // With the network off the first dialog is the no-network retry, which hides CANCEL;
        // turning the network on before OK lets the retry walk the hosts, where host 0 fails and
        // host 1 serves, giving index 1.
        network(false);
        hosts("http://127.0.0.1:1", SERVER);
        MainActivity activity = launch(PackageManager.PERMISSION_GRANTED);
        AlertDialog dialog = waitForDialog();
        assertEquals(activity.getString(R.string.network_unuseable_retry_latter), message(dialog));
        assertEquals(View.GONE, dialog.getButton(CANCEL).getVisibility());
        network(true);
        click(dialog, OK);
        runUntil(() -> AppHelper.bridge != null);
        assertEquals(1, activity.configUrlIndex);
    }

    /**
     * Writes a temporary zip with one empty entry and points the app's sourceDir at it, so the
     * channel is read from the entry name inside this zip.
     */
    private void channelInApk(String entry) throws IOException {
        File apk = File.createTempFile("base", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.closeEntry();
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    /**
     * Places text on the system clipboard with the label bind, which the app reads during launch.
     */
    private void clipboard(String text) {
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("bind", text));
    }

    @Test
    public void channelComesFromTheApk() throws IOException {
        // The number after channel_ in the META-INF entry name, 20657123, becomes the channel id
        // and appears in the page URL.
        channelInApk("META-INF/channel_20657123");
        launchGame();
        assertEquals(20657123, AppConfig.getChannelId());
        assertTrue(shadowOf(MainActivity.webView).getLastLoadedUrl().contains("&channel_id=20657123&"));
    }

    @Test
    public void channelBoundFromTheClipboardIsKeptAndWins() throws IOException {
        // Clipboard JSON whose pid is 20657, the app's plat_id, sets channel 20657555 and invite
        // inv12345, overriding the APK's 20657123, and the channel is also stored in preferences
        // under channelId.
        channelInApk("META-INF/channel_20657123");
        clipboard("{\"pid\":\"20657\",\"channel\":\"20657555\",\"code\":\"inv12345\"}");
        launchGame();
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("&channel_id=20657555&") && url.contains("&invite=inv12345&"));
        assertEquals(20657555, PrefsManager.getInstance().getPrefs().getInt("channelId", -1));
    }

    @Test
    public void clipboardOfAnotherPlatformIsIgnored() {
        // A pid other than 20657 is ignored, so neither channelId nor fatherQrCode is written to
        // preferences.
        clipboard("{\"pid\":\"10001\",\"channel\":\"10001555\",\"code\":\"inv12345\"}");
        launchGame();
        assertEquals(-1, PrefsManager.getInstance().getPrefs().getInt("channelId", -1));
        assertEquals("", PrefsManager.getInstance().getPrefs().getString("fatherQrCode", ""));
    }

    @Test
    public void storageDeniedForGoodOffersSettingsOrGoesOn() {
        // With storage denied the dialog includes the sd_card_authority text, and OK opens the
        // app's details settings page.
        MainActivity activity = launch(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = waitForDialog();
        assertTrue(message(dialog).contains(activity.getString(R.string.sd_card_authority)));
        click(dialog, OK);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // A denial reported for request code 1 brings a second dialog; CANCEL there goes on to
        // load the game anyway, leaving storagePermissionGranted false.
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog again = waitForDialog();
        click(again, CANCEL);
        runUntil(() -> AppHelper.bridge != null);
        assertFalse(activity.storagePermissionGranted);
    }

    @Test
    public void permissionGrantedAfterTheLoadKeepsThePage() {
        MainActivity activity = launchGame();
        // A grant that arrives after the game loaded must not reload the page, so the bridge stays
        // the same instance.
        Object bridge = AppHelper.bridge;
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(bridge, AppHelper.bridge);
    }

    @Test
    public void configWithoutAHostListStillLoads() throws IOException {
        // With confighostList set to null the test has no assertions of its own and passes as long
        // as launchGame completes.
        config("confighostList", null);
        launchGame();
    }

    @Test
    public void messageSixOpensTheGamePage() {
        MainActivity activity = launchGame();
        // Message what 6 carries the page URL in obj; handleMessage is called directly, so no
        // looper run is needed, and the started intent must target GameActivity.
        Message open = Message.obtain(activity.messageHandler, 6, "http://127.0.0.1:18080/pay.html");
        activity.messageHandler.handleMessage(open);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());

        // GameActivity built from that intent loads the same URL with its loading animation
        // running; calling the WebView client's onPageFinished by hand hides rl_loading and stops
        // the animation.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:18080/pay.html", shadowOf((android.webkit.WebView) game.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(game.loadingAnimation.isRunning());
        shadowOf((android.webkit.WebView) game.findViewById(R.id.webView)).getWebViewClient()
                .onPageFinished(game.findViewById(R.id.webView), "http://127.0.0.1:18080/pay.html");
        assertEquals(View.GONE, game.findViewById(R.id.rl_loading).getVisibility());
        assertFalse(game.loadingAnimation.isRunning());
    }

    @Test
    public void newerVersionPromptsUpdateAndCancelGoesOn() throws IOException {
        // AndroidVersionCode 200 is treated as newer than the installed app, so launch shows the
        // update tip and sets AppConfig.forceUpdate, yet CANCEL still continues to the game.
        config("AndroidVersionCode", "200");
        MainActivity activity = launch(PackageManager.PERMISSION_GRANTED);
        AlertDialog dialog = waitForDialog();
        assertEquals(activity.getString(R.string.update_app_tip), message(dialog));
        assertTrue(AppConfig.forceUpdate);
        click(dialog, CANCEL);
        runUntil(() -> AppHelper.bridge != null);
    }

    @Test
    public void newerVersionEnsureExits() throws IOException {
        config("AndroidVersionCode", "200");
        MainActivity activity = launch(PackageManager.PERMISSION_GRANTED);
        // OK on the update prompt finishes the activity and kills the process, which ShadowProcess
        // records.
        click(waitForDialog(), OK);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void downloadedApkWithChangedMd5IsDeleted() throws IOException {
        // A stored APK whose contents no longer match the MD5 kept in APK_FILE_MD5 is deleted
        // after launch, and the test polls until the file is gone.
        File apk = new File(app.getFilesDir(), "old.apk");
        Files.write(apk.toPath(), "changed since".getBytes(StandardCharsets.UTF_8));
        PrefsManager.getInstance().putString("APK_FILE_NAME", apk.getPath());
        PrefsManager.getInstance().putString("APK_FILE_MD5", "0123456789abcdef0123456789abcdef");
        launchGame();
        runUntil(() -> !apk.exists());
    }
}
