/*
 * Shared setup for the app tests. One local HTTP server per test class serves a config file and
 * web files, and each test starts from a fresh copy of that config with the static state reset.
 * Helpers launch MainActivity, run the main looper until a condition holds, and talk to the page
 * bridge through onJsPrompt the way the page itself does.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.JsPromptResult;

import app.common.AppHelper;
import app.web.AppConfig;
import app.web.bridge.BridgeAction;
import app.web.util.AppInitializer;
import app.web.util.AppUtils;
import app.web.util.PrefsManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Starts the game-server stand-in and launches MainActivity as the host does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * The port must match the one passed to GameServer.start.
     */
    static final String SERVER = "http://127.0.0.1:18080";
    static final File WWW = new File("stubs/www");
    static HttpServer server;
    /**
     * A temp file that the server serves as config; tests change it through config().
     */
    static File config;

    Application app;
    ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws IOException {
        config = File.createTempFile("config", ".json");
        server = GameServer.start(18080, config, WWW);
    }

    @AfterClass
    public static void stopServer() {
        // Stops with no delay.
        server.stop(0);
    }

    @Before
    public void resetApp() throws IOException {
        // Every test begins from the same config, even if an earlier test changed it.
        Files.copy(new File("stubs/config.json").toPath(), config.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Static fields keep their values from one test to the next in the same run, so each one
        // the app sets is cleared here.
        AppConfig.hostList = null;
        AppConfig.forceUpdate = false;
        AppUtils.channelId = -1;
        AppHelper.bridge = null;
        AppHelper.wxApi = null;
        MainActivity.webView = null;
        app = RuntimeEnvironment.getApplication();
        new AppInitializer(app);
        hosts(SERVER);
        network(true);
    }

    void config(String key, Object value) throws IOException {
        // Reads the file, changes one key and writes it back, so a test can alter the config
        // before launching while the other keys stay as they are.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        data.put(key, value);
        Files.write(config.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    void hosts(String... hosts) {
        PrefsManager.getInstance().putString("confighostList_release", JSON.toJSONString(hosts));
    }

    void network(boolean usable) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A fresh capability set has nothing in it. Adding INTERNET and VALIDATED makes the active
        // network usable; leaving them out makes it unusable.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (usable) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    MainActivity launch(int permission) {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Only a granted result adds the permission, so a denial leaves it ungranted and the two
        // agree.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Delivered by hand with request code 1, because no system dialog runs in a test.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{permission});
        return activity;
    }

    /** Launches with the permission granted and runs until the game page is loaded. */
    MainActivity launchGame() {
        MainActivity activity = launch(PackageManager.PERMISSION_GRANTED);
        runUntil(() -> AppHelper.bridge != null);
        return activity;
    }

    /** Sends one message to the page's bridge as the page's prompt() does, and returns the answer (null when cancelled). */
    static String prompt(String message) {
        // Stays "no answer" if the bridge neither confirms nor cancels during the call.
        String[] answer = {"no answer"};
        // The receiver runs when the result is confirmed or cancelled; a confirm stores the
        // returned string.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf(MainActivity.webView).getWebChromeClient().onJsPrompt(MainActivity.webView, "", message, "", result);
        // onJsPrompt is called directly, so only an answer given during that call is seen here.
        return shadowOf(result).wasCancelled() ? null : answer[0];
    }

    static JSONObject action(BridgeAction action, String data) {
        // The envelope is {"type":<ordinal>,"data":<data>}, so data must already be JSON text,
        // such as "{}".
        return JSON.parseObject(prompt("{\"type\":" + action.ordinal() + ",\"data\":" + data + "}"));
    }

    static void runUntil(BooleanSupplier done) {
        // Runs at most 300 rounds of 100 ms of looper time (about 30 s), with a 10 ms real sleep
        // each round so that other threads, such as the server's, can progress.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped so that callers need not declare InterruptedException.
                throw new AssertionError(e);
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static AlertDialog waitForDialog() {
        // Waits until the latest dialog exists and is showing, then returns it.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the dismiss and listener work that the click posted, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
    static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
