package cn.xiaogui.flutter.flutter_dlna.screening.listener;

/** The DlnaManager's state, on the main thread. */
public interface StateCallback {
    void onConnected();

    void onDisconnected();
}
