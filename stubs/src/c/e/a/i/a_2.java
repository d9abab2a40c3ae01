// Stand-in for the outside dialog library's dialog base (c.e.a.i.a_2), which no registry serves:
// it holds the Android dialog that shows, and b() dismisses it.
package c.e.a.i;

import android.app.Dialog;

public class a_2 {

    public Dialog dialog;

    public void b() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
