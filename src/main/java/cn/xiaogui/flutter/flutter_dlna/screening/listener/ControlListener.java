package cn.xiaogui.flutter.flutter_dlna.screening.listener;

import cn.xiaogui.flutter.flutter_dlna.screening.model.Response;

/** The result of a DlnaPlayer action, on the main thread. */
public interface ControlListener {
    void onSuccess(Response entity);

    void onFailure(Response entity, int errorCode, String errorMsg);
}
