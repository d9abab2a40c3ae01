package app.web.bridge;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.web.HideLoadingTask;
import app.web.util.Logger;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class BridgeChromeClient extends WebChromeClient {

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
            if (message.indexOf(beginMarker) == 0) {
                //开始
                bigDataBuffer = message.substring(beginMarker.length());
            } else if (message.indexOf(ingMarker) == 0) {
                //中间
                bigDataBuffer = bigDataBuffer + message.substring(ingMarker.length());
            } else {
                c.a.a.e props;
                if (message.indexOf(endMarker) == 0) {
                    props = c.a.a.a_2.d(bigDataBuffer);
                } else {
                    props = c.a.a.a_2.d(message);

                }

                BridgeAction action = BridgeAction.values()[props.i("type")];

                Object obj = props.i_2.get("data");
                c.a.a.e jsonObject;
                if (obj instanceof c.a.a.e) {
                    jsonObject = (c.a.a.e) obj;
                } else if (obj instanceof String) {
                    jsonObject = c.a.a.a_2.d((String) obj);
                } else {
                    jsonObject = (c.a.a.e) c.a.a.a_2.f(obj);
                }

                String value;
                value = a.b.b.a.c_2.G(action, jsonObject).a();

                result.confirm(value);

                return true;
            }

            result.confirm("");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Logger.logger.a("webView.progress ======" + newProgress);
        if (newProgress == 100) {
            //移除Loading页面
            MainActivity ma = MainActivity.instance;
            ma.messageHandler.postDelayed(new HideLoadingTask(ma), 2 * 1000);
        }
    }

    public void toggleOrientation() {
        Configuration configuration = MainActivity.instance.getResources().getConfiguration();
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        //竖屏--> 横屏
        if (isPortrait) {
            MainActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Logger.logger.b("ToVmp", "横屏");
        } else {
            MainActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logger.logger.b("ToVmp", "竖屏");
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
