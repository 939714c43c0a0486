package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

/** Flutter engine stand-in. */
public abstract class PlatformViewFactory {
    /**
     * The codec argument is ignored, whereas Flutter keeps it for getCreateArgsCodec().
     */
    protected PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
