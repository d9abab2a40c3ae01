package app.common;

import android.content.Context;

import app.web.bridge.BridgeAction;
import app.web.bridge.BridgeHost;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class AppHelper {

    // the page's bridge, set once the game page is loaded
    public static BridgeHost bridge;

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static void exitApp() {
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // lowercase hex MD5 of the file's bytes, "" when it can't be read
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    // carries out one action that the page asked for; the result goes back to the page
    public static JSONObject handleAction(BridgeAction action, JSONObject data) {
        JSONObject result = new JSONObject();
        result.put("recode", 0);
        result.put("info", "unsupported: " + action);
        return result;
    }
}
