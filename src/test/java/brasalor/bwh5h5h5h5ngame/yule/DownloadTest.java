/*
 * Drives the app's update download and photo saving through bridge actions against the local test
 * server, then checks the results on disk, in shared preferences and in the activities Robolectric
 * records. The update tests share enterHallWithNewerVersion: it raises AndroidVersionCode in the
 * config, cancels the update prompt, waits for the bridge and sends ENTER_HALL_ALREADY, after
 * which the download and installer follow. The photo tests send SAVE_PHOTO with either a base64
 * data URL or a server URL and compare the saved bytes with the served file.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import app.common.AppHelper;
import app.web.bridge.BridgeAction;
import app.web.util.PrefsManager;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.changanyl35mhfse.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

public class DownloadTest extends AppTestSupport {

    private MainActivity enterHallWithNewerVersion() throws IOException {
        config("AndroidVersionCode", "200");
        MainActivity activity = launch(PackageManager.PERMISSION_GRANTED);
        // Version code 200 in the config makes launch show the update prompt; CANCEL dismisses it
        // so the game page still loads and the bridge appears.
        click(waitForDialog(), CANCEL);
        runUntil(() -> AppHelper.bridge != null);
        // Clearing the activities started during launch means any started activity a test sees
        // afterwards comes from the bridge call.
        shadowOf(activity).clearNextStartedActivities();
        // The call answers recode 1 at once, while the download and installer come later, so
        // callers must poll rather than idle once.
        assertEquals(1, action(BridgeAction.ENTER_HALL_ALREADY, "{}").getIntValue("recode"));
        return activity;
    }

    @Test
    public void updateWithAGoodMd5EndsInTheInstaller() throws IOException {
        MainActivity activity = enterHallWithNewerVersion();
        // The installer is started only after the download finishes on another thread, so the test
        // polls until an activity-for-result appears.
        runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult installer = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2 and a content URI from the app's provider under download/update.apk
        // identify the install intent; a file URI would fail this assertion.
        assertEquals(2, installer.requestCode);
        assertEquals("content://net.changanyl35mhfse.android.provider/download/update.apk", installer.intent.getDataString());
        // The saved APK's path is read back from the APK_FILE_NAME preference, and its bytes must
        // equal the server's update.apk, so a partial download fails here.
        File apk = new File(PrefsManager.getInstance().getPrefs().getString("APK_FILE_NAME", ""));
        assertArrayEquals(Files.readAllBytes(new File(WWW, "update.apk").toPath()), Files.readAllBytes(apk.toPath()));

        // A second ENTER_HALL_ALREADY, once the APK is on disk, must start the installer again
        // with request code 2, and one main-looper idle is enough without the polling the first
        // download needed.
        action(BridgeAction.ENTER_HALL_ALREADY, "{}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void updateWithABadMd5EndsInTheFailureDialog() throws IOException {
        // An MD5 in the config that differs from the served APK's makes the check after the
        // download fail.
        config("AndroidApkMD5", "00000000000000000000000000000000");
        MainActivity activity = enterHallWithNewerVersion();
        AlertDialog failed = waitForDialog();
        assertEquals(activity.getString(R.string.check_apk_md5_fail), message(failed));
        // Cancelling the failure dialog leaves the activity running and no installer is ever
        // started.
        click(failed, CANCEL);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void enterHallWithoutNewerVersionJustAnswers() {
        MainActivity activity = launchGame();
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(1, action(BridgeAction.ENTER_HALL_ALREADY, "{}").getIntValue("recode"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void savePhotoOfADataUrlWritesTheImageOrAnswersTheFailure() throws IOException {
        launchGame();
        byte[] png = Files.readAllBytes(new File(WWW, "photo.png").toPath());
        String dataUrl = "{\"url\":\"data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP) + "\"}";
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // DCIM is deleted first so the symbolic link can take its name; saving into it must then
        // answer recode 0 with the failure info text instead of throwing.
        dcim.delete();
        Files.createSymbolicLink(dcim.toPath(), new File("/proc").toPath()); // a folder where no file can be made
        JSONObject failed = action(BridgeAction.SAVE_PHOTO, dataUrl);
        assertEquals(0, failed.getIntValue("recode"));
        assertEquals("保存失败", failed.getString("info"));

        // Replacing the link with a real folder lets the same data URL succeed: exactly one file
        // must appear, holding the decoded PNG bytes rather than the base64 text.
        dcim.delete();
        dcim.mkdirs();
        assertEquals(1, action(BridgeAction.SAVE_PHOTO, dataUrl).getIntValue("recode"));
        File[] saved = dcim.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void savePhotoOfAUrlSavesTheServedFile() throws IOException {
        launchGame();
        // A URL is saved under the external storage root by its last path segment, here photo.png.
        File target = new File(Environment.getExternalStorageDirectory(), "photo.png");
        // The answer comes back before the download ends; completion is detected through the path
        // handed to the media scanner, and only then are the bytes compared.
        assertEquals(1, action(BridgeAction.SAVE_PHOTO, "{\"url\":\"" + SERVER + "/photo.png\"}").getIntValue("recode"));
        runUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(target.getAbsolutePath()));
        assertArrayEquals(Files.readAllBytes(new File(WWW, "photo.png").toPath()), Files.readAllBytes(target.toPath()));

        // The server answers 404 for missing.png; half a second of main-looper time lets the
        // failure callback run, which must leave no file and keep the activity open.
        action(BridgeAction.SAVE_PHOTO, "{\"url\":\"" + SERVER + "/missing.png\"}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "missing.png").exists());
        assertTrue(AppHelper.bridge != null && !MainActivity.instance.isFinishing());
    }
}
