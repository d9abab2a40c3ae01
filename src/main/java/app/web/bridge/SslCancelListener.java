/*
 * Binds one SslErrorHandler to a b_2 callback, which passes it to
 * BridgeWebViewClient.cancelSslError to cancel the handler and returns false.
 */
package app.web.bridge;

import android.view.View;
import android.webkit.SslErrorHandler;

import c.e.a.h.b_2;

public final class SslCancelListener implements b_2 {

    public final SslErrorHandler sslHandler;

    public SslCancelListener(SslErrorHandler handler) {
        this.sslHandler = handler;
    }

    @Override
    public final boolean a(c.e.a.i.a_2 dialog, View view) {
        BridgeWebViewClient.cancelSslError(sslHandler, dialog, view);
        return false;
    }
}
