package app.web.bridge;

public interface BridgeMarker {
}
