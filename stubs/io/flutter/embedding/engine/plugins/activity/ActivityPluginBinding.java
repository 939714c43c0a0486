package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Flutter engine stand-in. */
public interface ActivityPluginBinding {
    /**
     * Flutter's ActivityPluginBinding also has lifecycle and listener methods.
     */
    Activity getActivity();
}
