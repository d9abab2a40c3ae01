// Stand-in for the outside HTTP library's callback (c.d.a.a.a_2), which no registry serves:
// a(total, current) is download progress, b(error) a failure, c(result) success with the body
// (or with the saved file's path). Each is empty; subclasses override what they need.
package c.d.a.a;

public abstract class a_2 {

    public void a(long total, long current) {
    }

    public void b(Throwable throwable) {
    }

    public void c(Object value) {
    }
}
