package cn.xiaogui.flutter.flutter_dlna.screening.model;

/** A renderer; its id is the UDN without "uuid:". */
public record Device(Identity identity) {
    public record Identity(Udn udn) {
    }

    public record Udn(String id) {
    }
}
