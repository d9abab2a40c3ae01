/*
 * Holds process-wide static settings for the web shell and works out two values on demand: the
 * channel id and the host list. getChannelId uses a value already in preferences first. Next it
 * tries a number parsed from a META-INF/channel entry in the installed APK, and last a fixed
 * fallback; the APK value is saved to preferences the first time it is found. getHostList caches
 * its result in hostList, reads a JSON array from preferences and falls back to DefaultHosts when
 * nothing usable is stored.
 */
package app.web;

import android.text.TextUtils;

import app.web.util.AppUtils;
import app.web.util.Logger;
import app.web.util.PrefsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class AppConfig {

    public static String baseUrl = "http://api.example:27799/api/app/";
    public static String apkUrl = "";

    public static String expectedApkMd5 = "";
    public static boolean forceUpdate = false;
    public static String apkPath;

    public static String[] hostList = null;
    public static String customerServiceUrl = "";
    // the config's "data" object as a string
    public static String configData;

    public static int getChannelId() {
        String tagMark = "META-INF/channel";
        // A stored preference wins over the APK value read below; -1 means nothing is stored yet.
        int result = PrefsManager.getInstance().getPrefs().getInt("channelId",-1);

        // sourceDir is the installed APK's path, opened as a zip to look for the channel entry, so
        // MainActivity.instance must already be set.
        String channelPath = MainActivity.instance.getApplicationInfo().sourceDir;
        // ZipFile类
        ZipFile zf = null;

        try {
            zf = new ZipFile(channelPath);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            String entryName = "";
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                entryName = entry.getName();
                // Only the first matching entry is used; the loop breaks right after it.
                if (entryName.startsWith(tagMark)) {
                    // the channel id is everything after the first '_' of the entry name
                    String[] split = entryName.split("_");
                    if(split!=null && split.length >= 2){
                        // Example: for META-INF/channel_123, split[0] is META-INF/channel, so the
                        // substring after it plus one character is 123. The rest of the name must
                        // be all digits for parseInt.
                        AppUtils.channelId = Integer.parseInt(entryName.substring(split[0].length()+1));
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    // 关闭zip文件流
                    zf.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        Logger.instance.logTagged("getChannelId:", ""+ AppUtils.channelId);
        int mainChannel = AppUtils.channelId;

        // Order of choice: preference, then the APK value (stored so later calls take the first
        // branch), then the constant below.
        if(result != -1){
            return result;
        }else if(mainChannel != -1){
            PrefsManager.getInstance().getPrefs().edit().putInt("channelId",mainChannel).apply();
            return mainChannel;
        }

        //打不开默认值
        return 20657001;
    }

    public static String[] getHostList() {
        // A non-empty cache is returned as is, so preferences are read only while hostList is
        // empty.
        if (hostList != null && hostList.length > 0) {
            return hostList;
        }

        try {
            String confighostList = PrefsManager.getInstance().getPrefs()
                    .getString("confighostList_release", "");
            Logger.instance.log("confighostList =" + confighostList);
            if (!TextUtils.isEmpty(confighostList)) {
                JSONArray jsonArray = new JSONArray(confighostList);
                ArrayList<String> dataList = new ArrayList<String>();
                // Each element is turned into a string, so a numeric element becomes its digit
                // text.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object obj = jsonArray.get(i);
                    dataList.add(obj.toString());
                }
                String[] strTypes = dataList.toArray(new String[]{});
                hostList = strTypes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hostList == null || hostList.length == 0) {
            // The cache then points at DefaultHosts' own array, not a copy.
            hostList = DefaultHosts.hosts;
        }

        return hostList;
    }
}
