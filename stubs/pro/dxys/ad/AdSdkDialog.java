package pro.dxys.ad;

import android.app.Activity;
import android.graphics.Color;

import pro.dxys.ad.listener.OnAdSdkDialogListener;

/** Ad SDK stand-in. */
public class AdSdkDialog {
    private final Activity activity;
    private final int width;
    private final OnAdSdkDialogListener listener;

    public AdSdkDialog(Activity activity, int width, OnAdSdkDialogListener listener) {
        this.activity = activity;
        this.width = width;
        this.listener = listener;
    }

    public void show() {
        Placeholder.dialog(activity, width, Color.rgb(191, 54, 12), listener::onAdClick, listener::onAdClose);
        listener.onLoaded();
        listener.onAdShow();
    }
}
