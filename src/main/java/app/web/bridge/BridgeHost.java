/*
 * Empty marker type for the page bridge; callers cast it to WebBridge to use it.
 */
package app.web.bridge;

public interface BridgeHost {
}
