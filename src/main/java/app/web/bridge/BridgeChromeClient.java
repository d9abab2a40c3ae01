/*
 * Turns JavaScript prompt() calls into a message bridge and manages fullscreen video. A prompt is
 * either a JSON request or one chunk of a large payload marked by a prefix; chunks build up in
 * bigDataBuffer until the end marker arrives. The parsed request goes to AppHelper.handleAction,
 * and its JSON reply becomes the prompt's return value. Reaching 100 percent progress schedules
 * HideLoadingTask, and the custom-view callbacks swap the WebView for the video container.
 */
package app.web.bridge;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.common.AppHelper;
import app.web.HideLoadingTask;
import app.web.util.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class BridgeChromeClient extends WebChromeClient {

    /**
     * The payload built from BIGDATA_BEGIN and BIGDATA_ING chunks; each new begin chunk replaces
     * it.
     */
    public String bigDataBuffer;
    public String beginMarker = "BIGDATA_BEGIN";
    public String ingMarker = "BIGDATA_ING";
    public String endMarker = "BIGDATA_END";

    public CustomViewCallback customViewCallback;

    public BridgeChromeClient(BridgeHost host) {
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        try {
            // indexOf(...) == 0 tests for a prefix; the marker itself is cut off before the text
            // is stored.
            if (message.indexOf(beginMarker) == 0) {
                //开始
                bigDataBuffer = message.substring(beginMarker.length());
            } else if (message.indexOf(ingMarker) == 0) {
                //中间
                bigDataBuffer = bigDataBuffer + message.substring(ingMarker.length());
            } else {
                JSONObject props;
                // At the end marker only the buffered text is parsed; anything after BIGDATA_END
                // in that message is ignored.
                if (message.indexOf(endMarker) == 0) {
                    props = JSON.parseObject(bigDataBuffer);
                } else {
                    props = JSON.parseObject(message);

                }

                // type is an ordinal into BridgeAction, so the JS side depends on the enum's
                // declaration order; an out-of-range value throws, and the catch cancels the
                // prompt.
                BridgeAction action = BridgeAction.values()[props.getIntValue("type")];

                // data may be a nested object, a JSON string to parse, or another value converted
                // with JSON.toJSON.
                Object obj = props.get("data");
                JSONObject jsonObject;
                if (obj instanceof JSONObject) {
                    jsonObject = (JSONObject) obj;
                } else if (obj instanceof String) {
                    jsonObject = JSON.parseObject((String) obj);
                } else {
                    jsonObject = (JSONObject) JSON.toJSON(obj);
                }

                result.confirm(AppHelper.handleAction(action, jsonObject).toJSONString());

                return true;
            }

            // Begin and middle chunks get an empty reply because there is nothing to dispatch yet.
            result.confirm("");

        } catch (Exception e) {
            e.printStackTrace();
            result.cancel();
        }

        // Returning true tells the WebView the prompt was handled, so no native prompt dialog
        // appears.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Logger.instance.log("webView.progress ======" + newProgress);
        if (newProgress == 100) {
            //移除Loading页面
            MainActivity ma = MainActivity.instance;
            ma.messageHandler.postDelayed(new HideLoadingTask(ma), 2 * 1000);
        }
    }

    /**
     * Flips orientation based on the current configuration; it is called both on entering and on
     * leaving fullscreen, so the second call undoes the first.
     */
    public void toggleOrientation() {
        Configuration configuration = MainActivity.instance.getResources().getConfiguration();
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        //竖屏--> 横屏
        if (isPortrait) {
            MainActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Logger.instance.logTagged("ToVmp", "横屏");
        } else {
            MainActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logger.instance.logTagged("ToVmp", "竖屏");
        }
    }

    /**
     * 退出全屏显示
     */
    @Override
    public void onHideCustomView() {
        MainActivity.webView.setVisibility(View.VISIBLE);
        MainActivity.videoContainer.setVisibility(View.GONE);
        MainActivity.videoContainer.removeAllViews();
        toggleOrientation();
        super.onHideCustomView();
    }

    /**
     * 显示全屏组件
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        MainActivity.webView.setVisibility(View.GONE);
        toggleOrientation();
        MainActivity.videoContainer.setVisibility(View.VISIBLE);
        MainActivity.videoContainer.addView(view);
        this.customViewCallback = callback;
        super.onShowCustomView(view, callback);
    }
}
