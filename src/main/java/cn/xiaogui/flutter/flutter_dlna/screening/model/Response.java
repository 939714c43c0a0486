package cn.xiaogui.flutter.flutter_dlna.screening.model;

/** A renderer's answer to an action, handed to the ControlListener. */
public record Response(String body) {
}
