// Stand-in for the outside dialog library's message dialog (c.e.a.j.b_2), which no registry serves,
// built on android.app.AlertDialog: n(...) shows it with an ok and a cancel button, m(...) with ok alone;
// y (ok) and z (cancel) are the listeners, and l() applies what was set to the dialog that shows.
package c.e.a.j;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import c.e.a.i.a_2;

public class b_2 extends a_2 {

    public c.e.a.h.b_2 y;
    public c.e.a.h.b_2 z;

    public static b_2 n(Context context, String title, String message, String okText, String cancelText) {
        b_2 messageDialog = new b_2();
        messageDialog.dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(false).setPositiveButton(okText, null).setNegativeButton(cancelText, null).show();
        messageDialog.l();
        return messageDialog;
    }

    public static b_2 m(Context context, String title, String message, String okText) {
        b_2 messageDialog = new b_2();
        messageDialog.dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(false).setPositiveButton(okText, null).show();
        messageDialog.l();
        return messageDialog;
    }

    public void l() {
        AlertDialog alert = (AlertDialog) dialog;
        bind(alert.getButton(DialogInterface.BUTTON_POSITIVE), y);
        bind(alert.getButton(DialogInterface.BUTTON_NEGATIVE), z);
    }

    private void bind(Button button, c.e.a.h.b_2 listener) {
        if (button != null) {
            button.setOnClickListener(v -> {
                if (listener == null || !listener.a(this, v)) {
                    b();
                }
            });
        }
    }
}
