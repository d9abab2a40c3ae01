/*
 * A WebView client for the bridge page. Requests under AppConfig.baseUrl that name a file are
 * served from the APK's assets; everything else goes to the network. Both shouldInterceptRequest
 * overloads share interceptLocalAsset, and onPageFinished schedules HideLoadingTask. On an SSL
 * error it opens a dialog whose SslProceedListener and SslCancelListener call back into the static
 * proceed and cancel helpers here.
 */
package app.web.bridge;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.AppHelper;
import app.web.AppConfig;
import app.web.HideLoadingTask;
import app.web.util.AppUtils;
import app.web.util.Logger;

import java.io.IOException;

import net.changanyl35mhfse.android.R;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(BridgeHost host) {
    }

    public static boolean proceedSslError(SslErrorHandler handler,
                                          c.e.a.i.a_2 dialog, View view) {
        handler.proceed();
        return false;
    }

    public static boolean cancelSslError(SslErrorHandler handler,
                                         c.e.a.i.a_2 dialog, View view) {
        handler.cancel();
        return false;
    }

    // serves the part of the url after the base url from the bundled assets when it names a file
    public WebResourceResponse interceptLocalAsset(String url) {
        // Example: if a request is baseUrl followed by js/main.js, the asset path becomes
        // js/main.js.
        int offset = AppConfig.baseUrl.length();
        // The length check leaves out the bare base url, which would give an empty asset path.
        if (url.startsWith(AppConfig.baseUrl) && url.length() > offset) {
            String assetUrl = url.substring(offset);
            try {
                // Only paths with a dot count as files; a route with no extension goes to the
                // network.
                if (assetUrl.contains(".")) {
                    Logger.instance.logTagged("shouldInterceptRequest", "shouldInterceptRequest: assets_url =" + assetUrl);
                    String contentType = AppUtils.getMimeType(assetUrl);
                    // The declared encoding is utf-8 whatever the file type; the MIME type comes
                    // from the path's extension via AppUtils.
                    return new WebResourceResponse(contentType, "utf-8", MainActivity.instance.getAssets().open(assetUrl));
                }
            } catch (IOException e) {

            }
        }

        Logger.instance.logTagged("shouldInterceptRequest", "使用服务器资源shouldInterceptRequest: url 2 =" + url);

        // Null lets the WebView load the URL normally.
        return null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = interceptLocalAsset(request.getUrl().toString());
        if (response != null) {
            Logger.instance.logTagged("shouldInterceptRequest", "shouldInterceptRequest使用本地资源: url  =" + request.getUrl().toString());
            return response;
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = interceptLocalAsset(url);
        if (response != null) {
            return response;
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Logger.instance.log("webview.onPageFinished.............");

        MainActivity ma = MainActivity.instance;
        // The overlay is removed two seconds after the page finishes; onProgressChanged schedules
        // the same task, and running it twice only sets GONE again.
        ma.messageHandler.postDelayed(new HideLoadingTask(ma), 2000);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        String title = AppHelper.getString(MainActivity.instance, R.string.tip);
        String commit = AppHelper.getString(MainActivity.instance, R.string.ensure);
        String cancel = AppHelper.getString(MainActivity.instance, R.string.cancel);
        String msg = "SslError: " + error.toString();

        c.e.a.j.b_2 dialog = c.e.a.j.b_2.n(MainActivity.instance, title, msg, commit, cancel);
        // Both listeners wrap the same handler, so either outcome settles the one pending request.
        dialog.y = new SslProceedListener(handler);
        dialog.l();
        dialog.z = new SslCancelListener(handler);
        dialog.l();
    }
}
