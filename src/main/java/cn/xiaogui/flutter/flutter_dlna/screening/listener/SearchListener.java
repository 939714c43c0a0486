package cn.xiaogui.flutter.flutter_dlna.screening.listener;

import java.util.List;

import cn.xiaogui.flutter.flutter_dlna.screening.model.DeviceInfo;

/** Gets every renderer found so far, on the main thread, each time a new one appears. */
public interface SearchListener {
    void onDevicesFound(List<DeviceInfo> deviceList);
}
