package io.flutter.plugin.platform;

import android.view.View;

/** Flutter engine stand-in. */
public interface PlatformView {
    View getView();
}
