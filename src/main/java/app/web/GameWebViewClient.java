/*
 * A WebView client for GameActivity. It passes load errors and request interception straight to
 * the base class, hides the loading overlay when a page finishes and asks the user about SSL
 * errors in a dialog. The static proceedSslError and cancelSslError helpers are what
 * ProceedListener and CancelListener call, so both listeners act on the same pending
 * SslErrorHandler.
 */
package app.web;

import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.common.AppHelper;
import app.web.util.Logger;

import net.changanyl35mhfse.android.R;

import brasalor.bwh5h5h5h5ngame.yule.GameActivity;
import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class GameWebViewClient extends WebViewClient {
    public final GameActivity activity;

    public GameWebViewClient(GameActivity activity) {
        this.activity = activity;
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

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.instance.log("webview.onPageFinished......");
        // GameActivity.instance must be non-null by the time a page finishes, or the lines below
        // throw.
        GameActivity current = GameActivity.instance;
        AnimationDrawable loadingAnimation = current.loadingAnimation;
        // The animation may not exist yet; the overlay is hidden either way.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        RelativeLayout rlLoading = current.findViewById(R.id.rl_loading);
        rlLoading.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        String title = AppHelper.getString(MainActivity.instance, R.string.tip);
        String commit = AppHelper.getString(MainActivity.instance, R.string.ensure);
        String cancel = AppHelper.getString(MainActivity.instance, R.string.cancel);
        // The error's own toString text is what the user sees as the message.
        String msg = "SslError: " + error.toString();

        c.e.a.j.b_2 dialog = c.e.a.j.b_2.n(MainActivity.instance, title, msg, commit, cancel);
        // Both listeners capture the same handler, so whichever one runs either proceeds with or
        // cancels that one pending request.
        dialog.y = new ProceedListener(handler);
        dialog.l();
        dialog.z = new CancelListener(handler);
        dialog.l();
    }
}
