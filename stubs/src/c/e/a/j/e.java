// Stand-in for the outside dialog library's wait dialog (c.e.a.j.e), which no registry serves:
// k() dismisses the wait dialog that shows, if any.
package c.e.a.j;

import c.e.a.i.a_2;

public class e extends a_2 {

    static e showing;

    public static void k() {
        if (showing != null) {
            showing.b();
            showing = null;
        }
    }
}
