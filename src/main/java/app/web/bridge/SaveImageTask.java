/*
 * Decodes a base64 data URL, writes it as a timestamp-named JPEG and makes it visible to media
 * apps. Up to API R it writes to the external storage root and calls AppUtils.refreshFile. Newer
 * versions write into DCIM and use MediaScannerConnection. Failures set recode 0 and a failure
 * message on the resultJson shared with the caller.
 */
package app.web.bridge;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import app.web.util.AppUtils;
import app.web.util.Logger;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class SaveImageTask implements Runnable {

    public final String base64Data;
    public final JSONObject resultJson;

    public SaveImageTask(String base64Data, JSONObject resultJson) {
        this.base64Data = base64Data;
        this.resultJson = resultJson;
    }

    @Override
    public void run() {
        // Millisecond timestamps keep names apart unless two saves start in the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        try {
            // Only the text after the first comma is decoded, so data:image/png;base64,AAAA yields
            // AAAA. Input with no comma throws IndexOutOfBoundsException, which is caught below.
            byte[] imageByteArray = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                File filename = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
                try (FileOutputStream fo = new FileOutputStream(filename)) {
                    fo.write(imageByteArray);
                }
                Logger.instance.log("file.leng===" + filename.length());
                AppUtils.refreshFile(filename);
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
                try (FileOutputStream publicDirectory = new FileOutputStream(file)) {
                    publicDirectory.write(imageByteArray);
                }
                // The scan callback only logs; resultJson is left unchanged on success.
                MediaScannerConnection.scanFile(MainActivity.instance, new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Logger.instance.log("-------保存成功---------");
                            }
                        });
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            resultJson.put("recode", 0);
            resultJson.put("info", "保存失败");
        }
    }
}
