package cn.xiaogui.flutter.flutter_dlna.screening.listener;

import g.b.a.h.n.e_2;

/** The result of a DlnaPlayer action, on the main thread. */
public interface ControlListener {
    void onSuccess(e_2 entity);

    void onFailure(e_2 entity, int errorCode, String errorMsg);
}
