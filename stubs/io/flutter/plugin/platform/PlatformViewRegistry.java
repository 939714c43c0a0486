package io.flutter.plugin.platform;

/** Flutter engine stand-in. */
public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
