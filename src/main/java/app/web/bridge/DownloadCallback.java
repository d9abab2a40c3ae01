/*
 * A c.d.a.a.a_2 callback for an APK download that reports through MainActivity's messageHandler
 * with what codes: 5 with sizes, 3 on failure and 1 once the file checks out. On completion the
 * file's MD5 must equal AppConfig.expectedApkMd5 before its path and hash are saved under
 * APK_FILE_NAME and APK_FILE_MD5, the keys DeleteApkTask removes.
 */
package app.web.bridge;

import android.os.Bundle;
import android.os.Message;

import app.common.AppHelper;
import app.web.AppConfig;
import app.web.util.Logger;
import app.web.util.PrefsManager;

import java.io.File;

import net.changanyl35mhfse.android.R;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class DownloadCallback extends c.d.a.a.a_2 {

    public final String apkPath;

    public DownloadCallback(String apkPath) {
        this.apkPath = apkPath;
    }

    @Override
    public void a(long total, long current) {
        // Example: total 2,000,000 and current 500,000 give a ratio of 25, which is only logged.
        long ratio = 100 * current / total;
        Logger.instance.logTagged("JSReceiver", "onDownloading: total =" + total + ",current =" + current + "ratio =" + ratio);

        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        // Both sizes are sent divided by 1000, so 500,000 becomes 500.
        bundle.putLong("total", total / 1000);
        bundle.putLong("current", current / 1000);
        message.setData(bundle);
        message.what = 5;
        MainActivity.instance.messageHandler.sendMessage(message);
    }

    @Override
    public void b(Throwable throwable) {
        Logger.instance.logTagged("JSReceiver", "onFailed: throwable =" + throwable.toString());
        MainActivity.instance.messageHandler.sendEmptyMessage(3);
    }

    @Override
    public void c(Object value) {
        Logger.instance.logTagged("JSReceiver", "onSucceed: 下载完成");

        File file = new File(apkPath);
        // A missing file or a hash that does not match takes the what=3 path with a message string
        // and saves nothing.
        if (file.exists() && AppConfig.expectedApkMd5.equals(AppHelper.getFileMd5(file))) {
            PrefsManager.getInstance().putString("APK_FILE_NAME", apkPath);
            PrefsManager.getInstance().putString("APK_FILE_MD5", AppHelper.getFileMd5(file));
            MainActivity.instance.messageHandler.sendEmptyMessage(1);
        } else {
            Message message = Message.obtain();
            String msgDialog = AppHelper.getString(MainActivity.instance, R.string.check_apk_md5_fail);
            message.obj = msgDialog;
            message.what = 3;
            MainActivity.instance.messageHandler.sendMessage(message);
        }
    }
}
