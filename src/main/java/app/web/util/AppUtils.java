/*
 * Static helpers for MIME lookup, media scanning, a persistent install uuid, the device model and
 * clipboard reading. The helpers that use preferences or AppInitializer.context need
 * AppInitializer created first.
 */
package app.web.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.UUID;

public class AppUtils {

    // channel id read from the APK's META-INF/channel_<id> entry, -1 until found
    public static int channelId = -1;

    public static String getMimeType(String path) {
        // The type comes from the extension, so "dir/a.png" gives image/png; an unknown or missing
        // extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    // tells the media scanner about a saved file so that the gallery shows it
    public static void refreshFile(File file) {
        MediaScannerConnection.scanFile(AppInitializer.context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static String getUuid() {
        // The first call finds "", makes a random UUID and stores it; every later call returns
        // that same value.
        String uuid = PrefsManager.getInstance().getPrefs().getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PrefsManager.getInstance().putString("uuid", uuid);
        }
        return uuid;
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String readClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // Any missing piece (no service, no clip, an empty clip or an item without text) gives ""
        // rather than null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
