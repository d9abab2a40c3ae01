// Stand-in for the outside dialog library's wait dialog with a text (c.e.a.j.f), which no registry serves,
// built on android.app.ProgressDialog: n(context, text) shows it, or updates the text of the one that shows.
package c.e.a.j;

import android.app.ProgressDialog;
import android.content.Context;

public class f extends e {

    public static f n(Context context, String text) {
        if (showing instanceof f && showing.dialog.isShowing()) {
            ((ProgressDialog) showing.dialog).setMessage(text);
            return (f) showing;
        }
        k();
        f wait = new f();
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(text);
        progress.setCancelable(false);
        progress.show();
        wait.dialog = progress;
        showing = wait;
        return wait;
    }
}
