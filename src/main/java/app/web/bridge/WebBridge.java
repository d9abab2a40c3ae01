/*
 * Connects MainActivity's WebView with the app. The constructor turns on JavaScript and DOM
 * storage and installs chrome and view clients that hold this bridge. The dispatch methods push
 * app events into the page by calling its onAppEvent function.
 */
package app.web.bridge;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class WebBridge implements BridgeHost {

    public final MainActivity activity;
    public final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public WebBridge(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new BridgeChromeClient(this));
        webView.setWebViewClient(new BridgeWebViewClient(this));
    }

    // tells the page of an app event: onAppEvent(ordinal)
    public void dispatch(AppLifecycleEvent event) {
        // The event is sent as its ordinal, so reordering AppLifecycleEvent changes the numbers
        // the page receives; the tests expect 0, 1 and 2 for the back key, pause and resume.
        webView.evaluateJavascript("javascript:onAppEvent(" + event.ordinal() + ")", null);
    }

    // the same with the event's data: onAppEvent(ordinal, data)
    public void dispatch(AppLifecycleEvent event, JSONObject data) {
        // data is written as raw JSON, so the page receives an object, for example
        // onAppEvent(n,{"code":"abc"}).
        webView.evaluateJavascript("javascript:onAppEvent(" + event.ordinal() + "," + data.toJSONString() + ")", null);
    }
}
