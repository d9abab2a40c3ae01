/*
 * Shows a full-screen landscape WebView page, but only after two checks have passed: the
 * channel/invite check and a successful remote config fetch. On the first onResume,
 * checkInstallChannel and fetchRemoteConfig run after a 500 ms delay. Each of them, and the
 * permission flow, sends message 2 to messageHandler, which loads the page once both flags are
 * true. Channel data comes from clipboard JSON and is kept in shared preferences, while config
 * fields are copied into static AppConfig fields. The handler also reports APK download progress,
 * installs a downloaded APK and opens GameActivity, and lifecycle and back-key events are
 * forwarded to the page through the WebBridge.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.e.a.j.b_2;
import c.e.a.j.e;
import c.e.a.j.f;

import app.common.AppHelper;
import app.web.AppConfig;
import app.web.bridge.AppLifecycleEvent;
import app.web.bridge.WebBridge;
import app.web.util.AppInitializer;
import app.web.util.AppUtils;
import app.web.util.Logger;
import app.web.util.NetworkMonitor;
import app.web.util.PrefsManager;
import app.web.util.TaskExecutor;

import java.io.File;
import java.util.HashMap;

import net.changanyl35mhfse.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

import brasalor.bwh5h5h5h5ngame.yule.ui.DragFloatActionButton;

public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Static, so other code can reach it. It stays null until message 2 assigns it, and onPause,
     * onResume and onDestroy treat a non-null value as proof that the page and the bridge exist.
     */
    public static WebView webView = null;//远程加载URL地址WebView
    /**
     * Assigned in onCreate and used by the static methods, the dialog lambdas and the network
     * callbacks instead of an explicit context.
     */
    public static MainActivity instance;//本类实例
    public static FrameLayout videoContainer;//视频播放容器
    public static LayoutInflater layoutInflater;//布局加载器
    public DragFloatActionButton kefuButton;
    public String logTag = MainActivity.class.getName();
    /**
     * Set to true by requestStoragePermission or onRequestPermissionsResult. The message 2 check
     * only logs it and does not require it.
     */
    public boolean storagePermissionGranted = false;//权限是否授权
    /**
     * One of the two flags that message 2 needs. checkInstallChannel always sets it, whether or
     * not a channel was found.
     */
    public boolean checkChannelInfoFinish = false;//是否完成检查渠道信息
    /**
     * The second flag for message 2. Only the response handler c sets it, after the config fields
     * have been copied.
     */
    public boolean isConfigSuccess = false;//是否拉取配置文件，有效则为true,无效则为false
    /**
     * Rebuilt on every fetch attempt with app_type, channel_id and device.
     */
    public HashMap configParams = null;//请求参数
    /**
     * Ensures that the delayed channel check and config fetch run only from the first onResume;
     * later retries come from dialogs and onActivityResult.
     */
    public boolean isFirstResume = true;//是否第一次resume

    //处理请求结果信息
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //安装已下载的APK
                    e.k();
                    // The APK path is whatever was stored under APK_FILE_NAME; an empty default
                    // gives installApk a File with an empty path.
                    String file_path = PrefsManager.getInstance().getPrefs().getString("APK_FILE_NAME", "");
                    installApk(MainActivity.this, file_path);
                    break;
                case 5: //下载进度
                    Bundle bundle = msg.getData();
                    long total = bundle.getLong("total");//文件下载总数
                    long current = bundle.getLong("current");//文件当前下载数量
                    // Multiplying before dividing keeps the integer percentage exact, for example
                    // current 512 and total 2048 give 51200 / 2048 = 25. The sender must pass a
                    // total above zero.
                    int i = (int) (current * 100 / total);//下载进度百分比
                    String advance = AppHelper.getString(instance,R.string.download_advance);
                    f.n(MainActivity.this, advance + i + "%");
                    break;
                case 3: //下载失败
                    e.k();
                    String downFail = AppHelper.getString(instance,R.string.apk_download_fail);
                    // Uses the sender's message text if msg.obj is set, otherwise the generic
                    // download-failure text.
                    String msgStr = msg.obj != null ? msg.obj.toString() : downFail;
                    String tip = AppHelper.getString(instance,R.string.tip);
                    String ensure = AppHelper.getString(instance,R.string.ensure);
                    String cancel = AppHelper.getString(instance,R.string.cancel);
                    b_2 dialog = b_2.n(instance, tip, msgStr,ensure, cancel);
                    // The handler in y exits the app. The handler in z re-sends message 2, so
                    // startup continues without the update.
                    dialog.y = (dialog1, view) -> {
                        AppHelper.exitApp();
                        return false;
                    };
                    dialog.l();
                    dialog.z = (dialog1, view) -> {
                        messageHandler.sendEmptyMessage(2);
                        return false;
                    };
                    dialog.l();
                    break;
                case 2: //初始化WebView
                    Logger.instance.log("初始化webview..................checkChannelInfoFinish =" + checkChannelInfoFinish
                            + storagePermissionGranted + AppConfig.forceUpdate);
                    // Both flags must be true. Once webView has been assigned it equals the view
                    // found by id, so repeated message 2 sends never reload the page.
                    if (checkChannelInfoFinish&&isConfigSuccess&&webView!=findViewById(R.id.webView)) {//本页面的WebView只加载一次
                        hideSystemUi();
                        webView =  findViewById(R.id.webView);
                        //调试版开启调试功能
                        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                        webView.setBackgroundColor(getResources().getColor(R.color.black));
                        try {
                            // configData is the "data" object stored by the response handler c. A
                            // missing WebUrl or ApiUrl throws and is only printed, and because
                            // webView is already assigned by then, the check above does not pass
                            // again.
                            JSONObject object = new JSONObject(AppConfig.configData);
                            String webUrl = object.getString("WebUrl");
                            String plat_id = "20657";
                            int channel_id = AppConfig.getChannelId();
                            String invite =  PrefsManager.getInstance().getPrefs().getString("fatherQrCode","");
                            String host = object.getString("ApiUrl");
                            String strBase64 = Base64.encodeToString(AppConfig.configData.getBytes(), Base64.DEFAULT);
                            Logger.instance.logTagged("strBase64 =", strBase64);
                            StringBuilder builder = new StringBuilder();
                            builder.append(webUrl).append("?");
                            // The query starts with a bare seconds timestamp and then named
                            // parameters, giving
                            // WebUrl?<seconds>&RunType=1&plat_id=…&channel_id=…&uuid=…&host=…&invite=…&platformConfig=<Base64
                            // of the whole config>.
                            builder.append(System.currentTimeMillis() / 1000L).append("&RunType=1&");
                            builder.append("plat_id=").append(plat_id).append("&channel_id=").append(channel_id);
                            builder.append("&uuid=").append(AppUtils.getUuid()).append("&host=").append(host);
                            builder.append("&invite=").append(invite);
                            builder.append("&platformConfig=").append(strBase64);
                            String url = builder.toString();
                            Logger.instance.log("url =="+url);
                            webView.loadUrl(url);
                            //create the js's bridge
                            AppHelper.bridge = new WebBridge(MainActivity.instance, webView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6: //打开游戏页面
                    // The sender must put a non-null URL string in msg.obj; it is passed to
                    // GameActivity as the "url" extra.
                    Logger.instance.logTagged( "收到消息。。。跳转,url =", msg.obj.toString());
                    Intent intent = new Intent(MainActivity.this, GameActivity.class);
                    intent.putExtra("url",msg.obj.toString());
                    instance.startActivity(intent);
                    break;
            }
        }
    };
    public int configUrlIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive mode is applied before the layout is set, and it is re-applied on focus
        // changes and touch-ups because the system can clear it.
        hideSystemUi();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_main);
        instance = this;
        //设置应用保持常亮状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Reset on every create. The config response sets it when the server's version code is
        // higher, and onActivityResult code 2 then exits the app.
        AppConfig.forceUpdate = false;//默认不强制更新
        // Constructed only for its side effects; the reference is not kept.
        new AppInitializer(instance);
        TextView textView =  findViewById(R.id.txt_version);
        String versionName;
        try {
            versionName = instance.getApplicationContext().getPackageManager()
                    .getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // If the package lookup fails, the label shows "v1.0".
            versionName = "1.0";
        }
        String version = "v" + versionName;
        textView.setText(version);
        // If permission is already held, the clipboard is read right away. Otherwise the outcome
        // arrives in onRequestPermissionsResult with request code 1.
        requestStoragePermission();
        kefuButton =  findViewById(R.id.float_btn_kefu);
        kefuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.instance.log("点击了悬浮客服按钮。。。。。。。。。。");
                // customerServiceUrl stays empty until a config has loaded, so before that a tap
                // does nothing. The button itself is made visible in the response handler.
                if(!TextUtils.isEmpty(AppConfig.customerServiceUrl)){
                    Uri uri = Uri.parse(AppConfig.customerServiceUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    instance.startActivity(intent);
                }
            }
        });
        //填充webvie视图
        layoutInflater = LayoutInflater.from(this);
        // The inflated tree is discarded; the views on screen come from setContentView, and only
        // the static layoutInflater is kept for other code.
        layoutInflater.inflate(R.layout.activity_main, null);
        // Kept static so that code outside this activity can place video views into this
        // container.
        videoContainer =  findViewById(R.id.flVideoContainer);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and handed to the page as ANDROID_BACK, so the activity never
        // closes itself. Before the bridge exists, back does nothing. Other keys return false, so
        // they are left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AppHelper.bridge != null) {
                ((WebBridge) AppHelper.bridge).dispatch(AppLifecycleEvent.ANDROID_BACK);
            }
            return true;
        } else {
            return false;
        }
    }

    //应用生命周期 OnPause
    @Override
    public void onPause() {
        super.onPause();
        // A non-null webView means message 2 has run, which is also when the bridge is created.
        if (webView != null) {
            Logger.instance.log("MainActivity.onPause.........");
            ((WebBridge) AppHelper.bridge).dispatch(AppLifecycleEvent.APP_PAUSE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: //存储权限请求
                // b stays true only if every result is granted, and also when grantResults is
                // empty, which Android returns for an interrupted request. The loop stops at the
                // first denial.
                boolean b = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    b = false;
                    // A false rationale result after a denial means the system will no longer show
                    // the prompt, so the user is sent to the app settings. Otherwise the request
                    // is simply repeated.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(instance, permissions[i])) {
                        String msg = "";
                        if (permissions[i] == Manifest.permission.READ_PHONE_STATE) {
                            msg = AppHelper.getString(instance,R.string.phone_state_authority);
                        } else {
                            msg = AppHelper.getString(instance,R.string.sd_card_authority);
                        }
                        String tip = AppHelper.getString(instance,R.string.tip);
                        String get = AppHelper.getString(instance,R.string.get);
                        String message = get + msg + AppHelper.getString(instance,R.string.get_authority_fail);
                        String ensure = AppHelper.getString(instance,R.string.ensure);
                        String cancel = AppHelper.getString(instance,R.string.cancel);
                        b_2 dialog = b_2.n(instance, tip, message,ensure, cancel);
                        dialog.y = (dialog1, view) -> {
                            // Returning from settings arrives as request code 1 in
                            // onActivityResult, which checks the permission again.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                            startActivityForResult(intent, 1);
                            return false;
                        };
                        dialog.l();
                        // The handler in z skips the permission and goes on to message 2.
                        dialog.z = (dialog1, view) -> {
                            messageHandler.sendEmptyMessage(2);
                            return false;
                        };
                        dialog.l();
                    } else {
                        requestStoragePermission();
                    }
                    break;
                }
                // Only a full grant reads the clipboard, sets the flag and tries the WebView step.
                if (b) {
                    readChannelFromClipboard();
                    storagePermissionGranted = true;
                    messageHandler.sendEmptyMessage(2);
                }
                break;
        }
    }

    //应用生命周期 OnResume
    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume and only while a check is still open. Both calls post
        // their results independently, and message 2 acts only when both flags are true, whichever
        // finishes last.
        if(isFirstResume && (!isConfigSuccess ||!checkChannelInfoFinish)){
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkInstallChannel(MainActivity.this);
                    //拉取配置文件
                    fetchRemoteConfig();
                }
            }, 500);
        }
        // On the first resume the WebView does not exist yet, so nothing is dispatched.
        if (webView != null) {
            ((WebBridge) AppHelper.bridge).dispatch(AppLifecycleEvent.APP_RESUME);
            Logger.instance.log("MainActivity.onResume.........");
        }
        isFirstResume = false;
    }

    public static void checkInstallChannel(MainActivity activity) {
        //新安装用户去获取需要写入参数文件中渠道数据
        boolean isFirst = PrefsManager.getInstance().getPrefs().getBoolean("isFirst",true);
        if(isFirst ){//无数据，通过剪贴板检查渠道信息
            activity.readChannelFromClipboard();
            // These values are only logged here; the WebView step reads fatherQrCode itself, and
            // AppConfig supplies the channel id.
            int ac = PrefsManager.getInstance().getPrefs().getInt("channelId",-1);
            String code = PrefsManager.getInstance().getPrefs().getString("fatherQrCode","");
            Logger.instance.logTagged(activity.logTag, "getInstall : ac = " + ac);
            Logger.instance.logTagged(activity.logTag, "getInstall : code = " + code);
            int bandType = PrefsManager.getInstance().getPrefs().getInt("band_type",-1);
            Logger.instance.logTagged(activity.logTag, "getInstall : type = " + bandType);
        }
        // The channel check is marked done even if nothing was found, so a missing channel never
        // blocks startup.
        activity.checkChannelInfoFinish = true;
        activity.messageHandler.sendEmptyMessage(2);
    }

    /**
     * Returns true and reads the clipboard when permission is already granted. Otherwise it
     * returns false and the answer arrives in onRequestPermissionsResult with request code 1.
     */
    public boolean requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        } else {
            //如果有写SD卡权限就直接去获取ChannelId
            readChannelFromClipboard();
            storagePermissionGranted = true;
            return true;
        }
    }

    //安装APK
    public static void installApk(MainActivity activityContext, String APK_path) {

        File file = new File(APK_path);
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(instance,"net.changanyl35mhfse.android.provider",file);
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mIntent.setDataAndType(uri, instance.getContentResolver().getType(uri));
        } else {
            Uri uri = Uri.fromFile(file);
            String fileName = file.getName();
            // Takes the text after the last dot and lowercases it, so "game.APK" gives "apk". A
            // name with no dot gives lastIndexOf -1, and the whole name is used as the extension.
            String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
            //设置intent的data和Type属性
            mIntent.setDataAndType(uri, type);

        }
        try {
            // Request code 2 brings control back to onActivityResult, which exits if a forced
            // update is pending.
            instance.startActivityForResult(mIntent, 2);
        } catch (Exception e) {
            e.printStackTrace();
            String tip = AppHelper.getString(instance,R.string.open_file_fail);
            Toast.makeText(instance, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从剪贴板读取渠道信息
     */
    public final void readChannelFromClipboard() {
        // If both a channel id and an invite code are already stored, the clipboard is not read at
        // all.
        int ac = PrefsManager.getInstance().getPrefs().getInt("channelId",-1);
        String code = PrefsManager.getInstance().getPrefs().getString("fatherQrCode","");
        if(ac!=-1&&!TextUtils.isEmpty(code)) return;
        String bindData = AppUtils.readClipboard(instance);
        Logger.instance.log("获取的clipboardText ="+bindData);
        if (!TextUtils.isEmpty(bindData)) {
            Logger.instance.logTagged(logTag, "checkChannelMd5 : bindData = " + bindData);
            try {
                // The expected clipboard shape is {"pid":…,"channel":…,"code":…}. A missing or
                // non-numeric pid, or a non-JSON clipboard, throws here and is caught, so
                // preferences stay unchanged.
                com.alibaba.fastjson.JSONObject eJSON = com.alibaba.fastjson.JSON.parseObject(bindData);
                String pid = eJSON.getString("pid");
                String ac_str = eJSON.getString("channel");
                String code_str = eJSON.getString("code");
                // Only the one platform id accepted here lets the data through, and it also needs
                // a non-empty channel.
                if (Integer.parseInt(pid) != 20657 || TextUtils.isEmpty(ac_str)) {
                    return;
                }
                PrefsManager.getInstance().getPrefs().edit().putInt("channelId",Integer.parseInt(ac_str)).apply();
                // The invite code is stored only if it is longer than four characters, so "ab12"
                // is ignored and "ab123" is kept. isFirst is still cleared either way.
                if (!TextUtils.isEmpty(code_str) && code_str.length() > 4) {
                    PrefsManager.getInstance().putString("fatherQrCode",code_str);
                }
                PrefsManager.getInstance().getPrefs().edit().putBoolean("isFirst",false).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //联网拉取配置文件
    public final void fetchRemoteConfig() {
        Logger.instance.log("configurls = "+AppConfig.getHostList().toString());
        Logger.instance.log("configurls.length = "+AppConfig.getHostList().length);
        String pid = AppConfig.getChannelId()+"";
        // Uses the first five characters of the channel id's decimal text, so 123456789 gives
        // "12345". The channel id must have at least five digits.
        pid = pid.substring(0,5);

        // Builds <host>/api/plat/<pid>/config?<seconds> from the host at configUrlIndex. The
        // timestamp changes the URL on every attempt.
        String configfile = AppConfig.getHostList()[configUrlIndex] + "/api/plat/" + pid + "/config?" + System.currentTimeMillis() / 1000L;
        Logger.instance.log("拉去配置文件地址URL ="+configfile);
        configParams = new HashMap();
        configParams.put("app_type", 2);
        configParams.put("channel_id", AppConfig.getChannelId());
        configParams.put("device", AppUtils.getDevice());
        c.d.a.a.b_2 request = new c.d.a.a.b_2();
        request.a = configfile;
        request.e = configParams;
        // Handler b runs on failure. Handler c parses the response and sends bad payloads to b as
        // well, so every failure gets the same network check and host rotation.
        c.d.a.a.a_2 callback = new c.d.a.a.a_2() {
            @Override
            public void b(Throwable error) {
                Logger.instance.logTagged(logTag, "获取配置文件异常："+error);

                //网络判定
                if (NetworkMonitor.instance == null) {
                    NetworkMonitor.instance = new NetworkMonitor();
                }
                NetworkMonitor monitor = NetworkMonitor.instance;
                Context context = instance;
                int is_network_enable = 0;
                // From Android M the active network must report both INTERNET and VALIDATED. Older
                // versions only need a connected Wi-Fi or mobile network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    monitor.cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkCapabilities actNw = monitor.cm.getNetworkCapabilities(monitor.cm.getActiveNetwork());
                    if (null != actNw && (actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))) {
                        Logger logger = Logger.instance;
                        String capsText = "NetworkCapalbilities:" + actNw.toString();
                        // Capabilities are logged only when the logger level is at or below
                        // Log.INFO.
                        if (logger.level <= Log.INFO) {
                            Log.d(logger.tag + ":NetworkUtil", capsText);
                        }
                        is_network_enable = 1;
                    }
                }else {
                    monitor.cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (monitor.cm != null) {
                        // 获取当前网络，也就是连接成功的网络
                        NetworkInfo nw = monitor.cm.getActiveNetworkInfo();
                        if (null != nw && nw.isConnected() && (nw.getType() == ConnectivityManager.TYPE_WIFI || nw.getType() == ConnectivityManager.TYPE_MOBILE)) {
                            is_network_enable = 1;
                        }
                    }
                }
                // With a working network the host is blamed and the next one is tried. With three
                // hosts, index 0 fails, then 1, then 2, and then the dialog appears. Without a
                // network, a one-button dialog restarts from index 0.
                if(is_network_enable == 1){
                    if(configUrlIndex<(AppConfig.getHostList().length-1)){
                        configUrlIndex++;
                        fetchRemoteConfig();//重新获取域名拉取配置文件
                    }else {
                        String tip = AppHelper.getString(instance,R.string.tip);
                        String getchannelconfigFail = AppHelper.getString(instance,R.string.get_channel_config_fail);
                        String retry = AppHelper.getString(instance,R.string.retry);
                        String reinstall = AppHelper.getString(instance,R.string.reinstall_game);
                        b_2 dialog = b_2.n(instance, tip, getchannelconfigFail,retry, reinstall);
                        // The handler in y starts again from the first host. The handler in z
                        // opens the stored download page with request code 3, and onActivityResult
                        // then fetches again.
                        dialog.y = (dialog1, view) -> {
                            configUrlIndex = 0;
                            fetchRemoteConfig();
                            return false;
                        }; //重试
                        dialog.l();
                        dialog.z = (dialog1, view) -> {
                            String officialWenSite = PrefsManager.getInstance().getPrefs().getString("OfficialWebsite","");
                            if(!TextUtils.isEmpty(officialWenSite)){
                                Uri uri = Uri.parse(officialWenSite);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                instance.startActivityForResult(intent,3);
                            }else{
                                configUrlIndex = 0;
                                fetchRemoteConfig();
                            }
                            return false;
                        }; //去官网重新下载，如果官网下载地址为空，则重新尝试拉取配置文件
                        dialog.l();
                    }
                }else {
                    String tip = AppHelper.getString(instance,R.string.tip);
                    String errMsg = AppHelper.getString(instance,R.string.network_unuseable_retry_latter);
                    String ensure = AppHelper.getString(instance,R.string.ensure);
                    b_2 dialog = b_2.m(instance, tip, errMsg,ensure);
                    dialog.y = (dialog1, view) -> {
                        configUrlIndex = 0;
                        fetchRemoteConfig();
                        return false;
                    };
                    dialog.l();
                }
            }

            @Override
            public void c(Object o) {
                Logger.instance.logTagged(logTag, "请求配置文件成功 o =" + o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // Accepted only when status is 0 and data is present. Any other status, or a
                    // body that is not JSON, goes to b with an empty Throwable.
                    if (jsonObject.has("status") && (jsonObject.getInt("status") == 0) && jsonObject.has("data")) {
                        AppConfig.configData = jsonObject.get("data").toString();
                        //String对象转换为JSON处理
                        JSONObject DataConfig = new JSONObject(AppConfig.configData);
                        AppConfig.baseUrl = DataConfig.getString("WebUrl");
                        if(AppConfig.baseUrl.contains("/")){
                            // Keeps everything up to and including the last slash, so
                            // "a/b/index.html" becomes "a/b/".
                            AppConfig.baseUrl = AppConfig.baseUrl.substring(0, AppConfig.baseUrl.lastIndexOf("/") + 1);
                            Logger.instance.log("DataConfig.web_url==="+AppConfig.baseUrl);
                        }
                        // WebUrl, AndroidApkUrl, AndroidApkMD5, cServer and AndroidVersionCode are
                        // required: getString throws on a missing key, and the catch below treats
                        // that as a failed fetch.
                        AppConfig.apkUrl = DataConfig.getString("AndroidApkUrl");
                        AppConfig.expectedApkMd5 = DataConfig.getString("AndroidApkMD5");
                        AppConfig.customerServiceUrl = DataConfig.getString("cServer");
                        if(!TextUtils.isEmpty(AppConfig.customerServiceUrl)){
                            kefuButton.setVisibility(View.VISIBLE);
                        }
                        isConfigSuccess = true;
                        //如果导到保存相关地址
                        JSONArray configHostList = DataConfig.optJSONArray("confighostList");
                        if(null!=configHostList&&configHostList.length()>0){
                            PrefsManager.getInstance().putString("confighostList_release",configHostList.toString());
                        }
                        //判断如果有官网地址，保存官网地址
                        if(DataConfig.has("DownLoadPageUrl")){
                            String officialWebsite = DataConfig.getString("DownLoadPageUrl");
                            PrefsManager.getInstance().putString("OfficialWebsite",officialWebsite);
                        }
                        // The version code arrives as a string and is compared with the installed
                        // versionCode, which falls back to 1000 if it cannot be read. For example,
                        // a server value of "12" against a local 11 forces an update; equal or
                        // lower values go straight to message 2.
                        int packageCode = Integer.parseInt(DataConfig.getString("AndroidVersionCode"));
                        int localVersion;
                        try {
                            localVersion = instance.getApplicationContext().getPackageManager()
                                    .getPackageInfo(instance.getPackageName(), 0).versionCode;
                        } catch (Exception e) {
                            e.printStackTrace();
                            localVersion = 1000;
                        }
                        if (packageCode > localVersion) {
                            AppConfig.forceUpdate = true;
                            String tip = AppHelper.getString(instance,R.string.tip);
                            String updateAppTip = AppHelper.getString(instance,R.string.update_app_tip);
                            String ensure = AppHelper.getString(instance,R.string.ensure);
                            String cancel = AppHelper.getString(instance,R.string.cancel);
                            b_2 dialog = b_2.n(instance, tip, updateAppTip,ensure, cancel);
                            // The handler in y exits the app. The handler in z continues to
                            // message 2, but forceUpdate stays true, so returning from the
                            // installer still exits.
                            dialog.y = (dialog1, view) -> {
                                AppHelper.exitApp();
                                return false;
                            };
                            dialog.l();
                            dialog.z = (dialog1, view) -> {
                                messageHandler.sendEmptyMessage(2);
                                return false;
                            };
                            dialog.l();
                        }else {
                            messageHandler.sendEmptyMessage(2);
                        }
                        //删除校验失败或与当前版本相同的已下载APK
                        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                String apk_path = PrefsManager.getInstance().getPrefs().getString("APK_FILE_NAME", "");
                                String apk_md5 = PrefsManager.getInstance().getPrefs().getString("APK_FILE_MD5", "");
                                File file = new File(apk_path);
                                if (file.exists() && file.isFile()) {
                                    String file_md5 = AppHelper.getFileMd5(file);
                                    if(!apk_md5.equals(file_md5)){
                                        file.delete();
                                    }else {
                                        try {
                                            PackageInfo info = instance.getApplicationContext().getPackageManager().getPackageInfo(instance.getPackageName(), 0);
                                            String serverApkVersion = instance.getPackageManager().getPackageArchiveInfo(apk_path, PackageManager.GET_ACTIVITIES).versionName;
                                            if (info.versionName.equals(serverApkVersion)) {
                                                file.delete();
                                                PrefsManager.getInstance().putString("APK_FILE_NAME","");
                                                PrefsManager.getInstance().putString("APK_FILE_MD5","");
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // A non-zero status or a missing data field is treated like a transport
                        // failure.
                        b(new Throwable());
                    }
                } catch (Exception e) {
                    b(new Throwable());
                }
            }
        };
        c.d.a.b.c_2 requester = new c.d.a.b.c_2(request, callback);
        requester.c();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP re-applies immersive mode, and every event is still passed to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                hideSystemUi();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.instance.logTagged(logTag, "onActivityResult: requestCode ===========" + requestCode);
        switch (requestCode) {
            case 1: //从应用详情设置返回
                // Back from the app-settings screen, the permission is checked again and the flow
                // continues from there.
                requestStoragePermission();
                break;
            case 2: //从安装界面返回
                // A forced update means the app must not continue after the installer returns,
                // whatever its result.
                if(AppConfig.forceUpdate) AppHelper.exitApp();
                break;
            case 3:
                //从官网浏览器重新返回后，重新获取拉取配置文件
                fetchRemoteConfig();
                break;
        }
    }

    //监听横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switches the window flags so the window is fullscreen in landscape and not fullscreen in
        // portrait.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the WebView this activity loaded.
        if (webView != null) {
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.instance.log("MainActivity.onStop.........");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Dialogs and other windows can bring the system bars back, so immersive mode is
        // re-applied when focus changes.
        super.onWindowFocusChanged(hasFocus);
        hideSystemUi();
    }

    public final void hideSystemUi() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly, and they then hide again. The
        // LAYOUT_* flags keep content laid out behind the bars, so the page does not jump when
        // they appear.
        final int opt=View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(opt);
    }
}
