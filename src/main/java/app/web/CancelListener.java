/*
 * Binds one SslErrorHandler to a b_2 callback, which passes it to GameWebViewClient.cancelSslError
 * to cancel that handler and returns false.
 */
package app.web;

import android.view.View;
import android.webkit.SslErrorHandler;

import c.e.a.h.b_2;

public final class CancelListener implements b_2 {

    public final SslErrorHandler sslHandler;

    public CancelListener(SslErrorHandler handler) {
        this.sslHandler = handler;
    }

    @Override
    public final boolean a(c.e.a.i.a_2 dialog, View view) {
        GameWebViewClient.cancelSslError(sslHandler, dialog, view);
        return false;
    }
}
