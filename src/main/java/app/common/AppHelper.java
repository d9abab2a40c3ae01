/*
 * Serves the web page's requests to the native app. handleAction takes a BridgeAction and its JSON
 * data, runs it against MainActivity.instance, and returns a result whose recode stays 1 unless
 * fail() sets it to 0 with an info text. Some work is handed to the activity's messageHandler as
 * numbered messages, file saving and the update go through download() with a callback, and every
 * WeChat call shares one lazily built IWXAPI held in a static field. MainActivity.instance must be
 * set before any action that touches the activity, and WXEntryActivity reads the static bridge
 * field to send WeChat answers back to the page.
 */
package app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.Base64;

import app.web.AppConfig;
import app.web.CancelDialogListener;
import app.web.bridge.BridgeAction;
import app.web.bridge.BridgeHost;
import app.web.bridge.DeleteApkTask;
import app.web.bridge.DownloadCallback;
import app.web.bridge.SaveFileCallback;
import app.web.bridge.SaveImageTask;
import app.web.util.AppUtils;
import app.web.util.PrefsManager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import net.changanyl35mhfse.android.R;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class AppHelper {

    // the page's bridge, set once the game page is loaded
    public static BridgeHost bridge;
    /**
     * Built on first use by wxApi(Context) and reused after that; the tests set it back to null so
     * that the next call builds a new one.
     */
    public static IWXAPI wxApi;

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Finishes the activity when there is one, then kills the app's own process; the test closeApp
     * checks both through what Robolectric records.
     */
    public static void exitApp() {
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // lowercase hex MD5 of the file's bytes, "" when it can't be read
    public static String getFileMd5(File file) {
        // try-with-resources closes the stream on the normal path and on the failing path alike.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks, so a large APK is never held in memory whole; the loop ends
            // when read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            // %02x pads each byte to two digits and prints a negative byte as unsigned, so 0x0a
            // gives 0a and -1 gives ff; the 16-byte digest becomes 32 characters.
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
        // Read once here; every action that uses the activity assumes MainActivity has already
        // been created.
        MainActivity activity = MainActivity.instance;
        JSONObject result = new JSONObject();
        // Success is the default, and only fail() changes it to 0, so a case that only acts
        // returns {"recode":1}.
        result.put("recode", 1);
        switch (action) {
            // These Build values describe the device's OS, not the app.
            case SYSTEM_INFO:
                result.put("system", "android");
                result.put("version", Build.VERSION.RELEASE);
                result.put("sdk", Build.VERSION.SDK_INT);
                break;
            case CLIENT_VERSION_DESC:
                try {
                    // An unknown package name ends up in fail() with the exception text as info.
                    PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    result.put("versionname", info.versionName);
                    result.put("versioncode", info.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    fail(result, e.toString());
                }
                break;
            case GET_DEVICE_INFO:
                // The uuid is made and stored on the first request and reused on later ones; the
                // channel comes from AppConfig.
                result.put("uuid", AppUtils.getUuid());
                result.put("device", AppUtils.getDevice());
                result.put("channel", AppConfig.getChannelId());
                break;
            case CLOSE_APP:
                exitApp();
                break;
            case COPY_CLIPBOARD:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is fixed; data.text is what readClipboard later returns unchanged.
                clipboard.setPrimaryClip(ClipData.newPlainText("text", data.getString("text")));
                break;
            case OPEN_BROWSER:
                // The url is not opened here: it goes to the activity's handler as message 6 with
                // the url as obj. The test openBrowserOpensTheGamePage shows that GameActivity is
                // then started with that url.
                activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 6, data.getString("url")));
                break;
            case OPEN_BROWSER_SYSTEM:
            case QUICK_PAY:
                // Both cases open the url with ACTION_VIEW, so the system picks the app that
                // handles it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url"))));
                break;
            case OPEN_QQ:
                // All three apps are opened by package name; openApp covers the not-installed
                // path.
                openApp(activity, "com.tencent.mobileqq", result);
                break;
            case OPEN_WEIXIN:
                openApp(activity, "com.tencent.mm", result);
                break;
            case OPEN_ALIPAY:
                openApp(activity, "com.eg.android.AlipayGphone", result);
                break;
            case WEIXIN_CHECK:
                // This never fails the result; it only reports installed as true or false.
                result.put("installed", wxApi(activity).isWXAppInstalled());
                break;
            case WEIXIN_LOGIN:
                // The scope and state travel with the login request. WeChat's answer comes later
                // through WXEntryActivity.onResp, not in this result.
                SendAuth.Req login = new SendAuth.Req();
                login.scope = "snsapi_userinfo";
                login.state = "login";
                sendToWeixin(activity, login, result);
                break;
            case WEIXIN_SHARE_TEXT:
                WXTextObject text = new WXTextObject();
                text.text = data.getString("text");
                shareToWeixin(activity, text, data, result);
                break;
            case WEIXIN_SHARE_IMAGE:
                // data.url is a data URL and the text after the comma is the base64 payload, so
                // "data:image/png;base64,AAAA" yields the bytes of "AAAA".
                byte[] image = Base64.decode(data.getString("url").split(",")[1], Base64.DEFAULT);
                shareToWeixin(activity, new WXImageObject(image), data, result);
                break;
            case ENTER_HALL_ALREADY:
                // Entering the hall starts the update check only when the config asked for a
                // forced update.
                if (AppConfig.forceUpdate) {
                    downloadUpdate(activity);
                }
                break;
            case SAVE_PHOTO:
                String url = data.getString("url");
                // Data URLs are saved from the bytes they carry; any other url is downloaded.
                if (url.startsWith("data:")) {
                    new SaveImageTask(url, result).run();
                } else {
                    String fileName = url.substring(url.lastIndexOf('/') + 1);
                    download(url, Environment.getExternalStorageDirectory().getPath() + "/" + fileName,
                            new SaveFileCallback(fileName, result));
                }
                break;
            default:
                fail(result, "unsupported: " + action);
        }
        return result;
    }

    // installs an update APK that is already downloaded and still whole, else downloads it anew
    private static void downloadUpdate(MainActivity activity) {
        // The pref holds the path of an earlier download, or "" when none was recorded.
        String saved = PrefsManager.getInstance().getPrefs().getString("APK_FILE_NAME", "");
        File old = new File(saved);
        // Message 1 goes to the handler, and no download starts, only when a file exists at that
        // path and its MD5 matches the expected one.
        if (old.isFile() && AppConfig.expectedApkMd5.equals(getFileMd5(old))) {
            activity.messageHandler.sendEmptyMessage(1);
            return;
        }
        // A recorded file that failed the check is removed before the new download starts.
        if (!saved.isEmpty()) {
            new DeleteApkTask(old).run();
        }
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        // apkPath is set before the download starts so that other code can find the target. The
        // file is always update.apk in the app's own downloads folder.
        AppConfig.apkPath = new File(folder, "update.apk").getPath();
        download(AppConfig.apkUrl, AppConfig.apkPath, new DownloadCallback(AppConfig.apkPath));
    }

    /**
     * Puts the url and the target path on a request object and starts it with the given callback.
     */
    private static void download(String url, String path, c.d.a.a.a_2 callback) {
        c.d.a.a.b_2 request = new c.d.a.a.b_2();
        request.a = url;
        request.f = path;
        new c.d.a.b.c_2(request, callback).c();
    }

    // the app's one connection to WeChat
    public static IWXAPI wxApi(Context context) {
        if (wxApi == null) {
            // The WeChat app id comes from resources. The application context is passed so that
            // the cached instance does not keep an activity alive after it closes.
            String appId = getString(context, R.string.wechat_app_id);
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
            // registerApp runs only once, together with creation, because the instance is cached
            // afterwards.
            wxApi.registerApp(appId);
        }
        return wxApi;
    }

    // shares to a chat, or to moments when data.scene is 1
    private static void shareToWeixin(MainActivity activity, WXMediaMessage.IMediaObject object, JSONObject data, JSONObject result) {
        SendMessageToWX.Req share = new SendMessageToWX.Req();
        // The timestamp gives each share a different transaction label from the one before it.
        share.transaction = "share" + System.currentTimeMillis();
        share.message = new WXMediaMessage(object);
        // getIntValue gives 0 for a missing scene, so only an explicit 1 picks moments; 0, 2 or no
        // value at all shares to a chat.
        share.scene = data.getIntValue("scene") == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        sendToWeixin(activity, share, result);
    }

    private static void sendToWeixin(MainActivity activity, BaseReq request, JSONObject result) {
        // A false return from sendReq marks the result failed; what WeChat does after that is not
        // reported here.
        if (!wxApi(activity).sendReq(request)) {
            fail(result, "weixin request not sent");
        }
    }

    private static void fail(JSONObject result, String info) {
        // Overwrites the default 1, so the page can tell a failure by recode 0 and read the reason
        // from info.
        result.put("recode", 0);
        result.put("info", info);
    }

    // opens an installed app by its launch intent; when it is missing, a tip dialog says so
    private static void openApp(MainActivity activity, String packageName, JSONObject result) {
        // This is null when the package is not installed or has no launcher activity; the tests
        // make it non-null by registering a launcher ResolveInfo.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
            return;
        }
        String message = getString(activity, R.string.app_not_installed);
        // The result's info and the dialog carry the same text, so the page and the user see the
        // same reason.
        fail(result, message);
        c.e.a.j.b_2 dialog = c.e.a.j.b_2.m(activity, getString(activity, R.string.tip), message,
                getString(activity, R.string.ensure));
        dialog.y = CancelDialogListener.INSTANCE;
        dialog.l();
    }
}
