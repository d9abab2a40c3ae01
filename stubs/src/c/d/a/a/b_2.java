// Stand-in for the outside HTTP library's request (c.d.a.a.b_2), which no registry serves:
// a is the url, e the form parameters (POSTed when there are any), f the file that the body is saved to, if any.
package c.d.a.a;

import java.util.Map;

public class b_2 {

    public String a;
    public Map<?, ?> e;
    public String f;
}
