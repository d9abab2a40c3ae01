// Stand-in for the outside dialog library's button listener (c.e.a.h.b_2), which no registry serves:
// a(dialog, button) runs on a tap; returning false lets the dialog close.
package c.e.a.h;

import android.view.View;

public interface b_2 {

    boolean a(c.e.a.i.a_2 dialog, View v);
}
