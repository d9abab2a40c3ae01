/*
 * Runs one full start of MainActivity under Robolectric against a local server and prints what
 * appears; it asserts nothing.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import app.web.util.AppInitializer;
import app.web.util.PrefsManager;

import java.time.Duration;

import net.changanyl35mhfse.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part of a start (stubs/run.sh): Robolectric launches MainActivity as Android would,
 * with the config host pointed at the game-server stand-in (-Dgame.server), the user grants the
 * storage permission when asked, and what the screen shows once the config has come is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The context must be set before PrefsManager writes the host list.
        new AppInitializer(app);
        String server = System.getProperty("game.server", "http://127.0.0.1:18080");
        PrefsManager.getInstance().putString("confighostList_release", "[\"" + server + "\"]");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 1, as if the user had
        // agreed in the system dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs at most 200 rounds of 100 ms of main-looper time (about 20 s), each with a short
        // real sleep so background work can finish. It stops early once the config has succeeded
        // or a dialog has appeared.
        for (int i = 0; i < 200 && !activity.isConfigSuccess && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Runs whatever is still due on the main thread before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("version text: " + ((TextView) activity.findViewById(R.id.txt_version)).getText());
        // Prints "nothing" when no WebView was created.
        System.out.println("web view loaded: " + (MainActivity.webView == null ? "nothing"
                : shadowOf(MainActivity.webView).getLastLoadedUrl()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }
}
