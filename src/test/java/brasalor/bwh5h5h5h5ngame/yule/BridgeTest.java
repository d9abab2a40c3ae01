/*
 * Checks the bridge end to end. Most tests launch the game, send one action through the page's
 * prompt path, and assert both the reply and its effect on the device. The rest call the web
 * view's clients directly to cover app events, asset interception, hiding the loading view, SSL
 * dialogs and full-screen video.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import app.web.AppConfig;
import app.web.GameWebViewClient;
import app.web.bridge.BridgeAction;
import app.web.util.AppUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Scanner;

import net.changanyl35mhfse.android.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;

public class BridgeTest extends AppTestSupport {

    @Test
    public void systemInfo() {
        launchGame();
        JSONObject info = action(BridgeAction.SYSTEM_INFO, "{}");
        // recode 1 is the default success value; the other fields must equal the Build values that
        // Robolectric reports.
        assertEquals(1, info.getIntValue("recode"));
        assertEquals("android", info.getString("system"));
        assertEquals(Build.VERSION.RELEASE, info.getString("version"));
        assertEquals(Build.VERSION.SDK_INT, info.getIntValue("sdk"));
    }

    @Test
    public void clientVersionDesc() {
        launchGame();
        JSONObject version = action(BridgeAction.CLIENT_VERSION_DESC, "{}");
        // The reply must carry this build's versionName 1.0.0 and versionCode 100.
        assertEquals("1.0.0", version.getString("versionname"));
        assertEquals(100, version.getIntValue("versioncode"));
    }

    @Test
    public void deviceInfo() {
        launchGame();
        JSONObject device = action(BridgeAction.GET_DEVICE_INFO, "{}");
        // Calling getUuid again must give the same value, which shows the uuid was stored rather
        // than made anew.
        assertEquals(AppUtils.getUuid(), device.getString("uuid"));
        assertEquals(Build.MODEL, device.getString("device"));
        // The channel must come back as 20657001 for this build.
        assertEquals(20657001, device.getIntValue("channel"));
    }

    @Test
    public void closeApp() {
        MainActivity activity = launchGame();
        action(BridgeAction.CLOSE_APP, "{}");
        assertTrue(activity.isFinishing());
        // Robolectric records the kill instead of ending the JVM, so the test can check it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void copyClipboard() {
        MainActivity activity = launchGame();
        assertEquals(1, action(BridgeAction.COPY_CLIPBOARD, "{\"text\":\"invite 42\"}").getIntValue("recode"));
        // Reading the clipboard back through AppUtils shows that the text reached the system
        // clipboard.
        assertEquals("invite 42", AppUtils.readClipboard(activity));
    }

    @Test
    public void openBrowserOpensTheGamePage() {
        MainActivity activity = launchGame();
        // Cleared first, so that the next started activity can only come from this action.
        shadowOf(activity).clearNextStartedActivities();
        action(BridgeAction.OPEN_BROWSER, "{\"url\":\"http://127.0.0.1:18080/shop.html\"}");
        // The url goes through the activity's handler, so the looper must run before the intent
        // exists.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/shop.html", intent.getStringExtra("url"));
    }

    @Test
    public void openBrowserSystemAndQuickPayUseTheSystemBrowser() {
        MainActivity activity = launchGame();
        shadowOf(activity).clearNextStartedActivities();
        for (BridgeAction action : new BridgeAction[]{BridgeAction.OPEN_BROWSER_SYSTEM, BridgeAction.QUICK_PAY}) {
            // These actions start their intent at once, so no waiting is needed; each
            // getNextStartedActivity call takes one intent off the list.
            assertEquals(1, action(action, "{\"url\":\"http://127.0.0.1:18080/pay\"}").getIntValue("recode"));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse("http://127.0.0.1:18080/pay"), intent.getData());
        }
    }

    @Test
    public void openAppsLaunchWhenInstalledAndTipWhenNot() {
        MainActivity activity = launchGame();
        shadowOf(activity).clearNextStartedActivities();
        String[][] apps = {{"OPEN_QQ", "com.tencent.mobileqq"}, {"OPEN_WEIXIN", "com.tencent.mm"},
                {"OPEN_ALIPAY", "com.eg.android.AlipayGphone"}};
        for (String[] app : apps) {
            // Nothing resolves yet, so the action fails with recode 0 and the tip dialog shows.
            JSONObject missing = action(BridgeAction.valueOf(app[0]), "{}");
            assertEquals(0, missing.getIntValue("recode"));
            AlertDialog tip = waitForDialog();
            assertEquals(activity.getString(R.string.app_not_installed), message(tip));
            click(tip, OK);
            // Pressing OK must close the tip.
            assertTrue(!tip.isShowing());

            // A launcher entry for the package makes getLaunchIntentForPackage return an intent,
            // so the second attempt succeeds and starts that package.
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = app[1];
            launcher.activityInfo.name = app[1] + ".Main";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app[1]), launcher);
            assertEquals(1, action(BridgeAction.valueOf(app[0]), "{}").getIntValue("recode"));
            assertEquals(app[1], shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void bigDataComesInPieces() {
        launchGame();
        // The message is cut at character 20, so neither half is valid JSON until the two are
        // joined.
        String message = "{\"type\":" + BridgeAction.COPY_CLIPBOARD.ordinal() + ",\"data\":{\"text\":\"a long text\"}}";
        // BEGIN and ING answer "" while the pieces are collected; END runs the joined message and
        // returns its real result.
        assertEquals("", prompt("BIGDATA_BEGIN" + message.substring(0, 20)));
        assertEquals("", prompt("BIGDATA_ING" + message.substring(20)));
        assertEquals("{\"recode\":1}", prompt("BIGDATA_END"));
        assertEquals("a long text", AppUtils.readClipboard(app));
    }

    @Test
    public void badMessagesAreCaught() {
        launchGame();
        // An unknown type and a data value that is not an object both cancel the prompt, so the
        // answer is null.
        assertNull(prompt("{\"type\":99,\"data\":{}}"));
        assertNull(prompt("{\"type\":0,\"data\":\"not json\"}"));
        // A normal action after the bad ones shows that the bridge still works.
        assertEquals("android", action(BridgeAction.SYSTEM_INFO, "{}").getString("system"));
    }

    @Test
    public void appEventsReachThePage() {
        MainActivity activity = launchGame();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key, pause and resume must reach the page as onAppEvent 0, 1 and 2; reordering
        // the event enum would break this.
        assertEquals("javascript:onAppEvent(0)", shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
        controller.pause();
        assertEquals("javascript:onAppEvent(1)", shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
        controller.resume();
        assertEquals("javascript:onAppEvent(2)", shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void filesUnderTheBaseUrlComeFromTheAssets() throws IOException {
        launchGame();
        WebViewClient client = shadowOf(MainActivity.webView).getWebViewClient();
        // baseUrl comes from the served config.
        assertEquals("http://127.0.0.1:18080/game/", AppConfig.baseUrl);
        WebResourceResponse asset = client.shouldInterceptRequest(MainActivity.webView, AppConfig.baseUrl + "js/app.js");
        // js/app.js under the base url is answered from the app's assets, whose first line marks
        // where it came from.
        assertEquals("window.fromAssets = true;", new Scanner(asset.getData()).nextLine());
        // A path with no matching asset returns null, so the WebView loads it over the network as
        // usual.
        assertNull(client.shouldInterceptRequest(MainActivity.webView, AppConfig.baseUrl + "js/other.js"));
        assertNull(client.shouldInterceptRequest(MainActivity.webView, AppConfig.baseUrl + "api"));
    }

    @Test
    public void loadingHidesTwoSecondsAfterThePageFinishedOrReachedFullProgress() {
        MainActivity activity = launchGame();
        View loading = activity.findViewById(R.id.rl_loading);
        // Round 0 triggers through onPageFinished and round 1 through full progress. Each must
        // keep the loading view at 1.9 s and hide it by 2.1 s, so the delay lies between the two.
        for (int way = 0; way < 2; way++) {
            loading.setVisibility(View.VISIBLE);
            if (way == 0) {
                shadowOf(MainActivity.webView).getWebViewClient().onPageFinished(MainActivity.webView, "");
            } else {
                shadowOf(MainActivity.webView).getWebChromeClient().onProgressChanged(MainActivity.webView, 100);
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1900));
            assertEquals(View.VISIBLE, loading.getVisibility());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            assertEquals(View.GONE, loading.getVisibility());
        }
    }

    @Test
    public void sslErrorDialogsProceedOrCancel() {
        launchGame();
        // Both the game page's client and a GameWebViewClient with no activity must show the
        // dialog.
        WebViewClient[] clients = {shadowOf(MainActivity.webView).getWebViewClient(), new GameWebViewClient(null)};
        for (WebViewClient client : clients) {
            for (int button : new int[]{OK, CANCEL}) {
                // SslErrorHandler has no public constructor, so Robolectric creates the instance.
                SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
                client.onReceivedSslError(MainActivity.webView, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://x"));
                click(waitForDialog(), button);
                // OK must only proceed, and Cancel must only cancel.
                assertEquals(button == OK, shadowOf(handler).wasProceedCalled());
                assertEquals(button == CANCEL, shadowOf(handler).wasCancelCalled());
            }
        }
    }

    @Test
    public void fullScreenVideoShowsAndHides() {
        MainActivity activity = launchGame();
        WebChromeClient chrome = shadowOf(MainActivity.webView).getWebChromeClient();
        View video = new View(activity);
        int before = activity.getRequestedOrientation();
        // The empty lambda is the custom-view callback, which this test does not use.
        chrome.onShowCustomView(video, () -> { });
        assertEquals(View.GONE, MainActivity.webView.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.videoContainer.getVisibility());
        assertEquals(video, MainActivity.videoContainer.getChildAt(0));
        // Showing the video must change the requested orientation.
        assertTrue(activity.getRequestedOrientation() != before);

        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, MainActivity.webView.getVisibility());
        assertEquals(View.GONE, MainActivity.videoContainer.getVisibility());
        // Hiding the video must restore the page and leave the container empty.
        assertEquals(0, MainActivity.videoContainer.getChildCount());
    }
}
