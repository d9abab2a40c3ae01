/*
 * Removes the stored APK_FILE_NAME and APK_FILE_MD5 preferences and deletes the file itself; the
 * result of delete is ignored.
 */
package app.web.bridge;

import app.web.util.PrefsManager;

import java.io.File;

public class DeleteApkTask implements Runnable {
    public final File apkFile;

    public DeleteApkTask(File file) {
        this.apkFile = file;
    }

    @Override
    public void run() {
        PrefsManager.getInstance().getPrefs().edit().remove("APK_FILE_NAME").apply();
        PrefsManager.getInstance().getPrefs().edit().remove("APK_FILE_MD5").apply();
        apkFile.delete();
    }
}
