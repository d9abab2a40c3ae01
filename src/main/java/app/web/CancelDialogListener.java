/*
 * A stateless b_2 singleton whose callback calls b on the dialog it is given and returns false.
 */
package app.web;

import android.view.View;

import c.e.a.h.b_2;

public final class CancelDialogListener implements b_2 {

    public  static final CancelDialogListener INSTANCE = new CancelDialogListener();

    private CancelDialogListener() {
    }

    @Override
    public final boolean a(c.e.a.i.a_2 dialog, View view) {
        dialog.b();
        return false;
    }
}
