/*
 * Fields are set once in the constructor: DlnaManager fills them from the description's UDN,
 * friendlyName and resolved controlURL, and DlnaPlayer posts its actions to getControlUrl.
 */
package cn.xiaogui.flutter.flutter_dlna.screening.model;

import java.net.URL;

/** A renderer found by the search. */
public class DeviceInfo {
    private final Device device;
    private final String name;
    private final URL controlUrl;

    public DeviceInfo(Device device, String name, URL controlUrl) {
        this.device = device;
        this.name = name;
        this.controlUrl = controlUrl;
    }

    public Device getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public URL getControlUrl() {
        return controlUrl;
    }
}
