package pro.dxys.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import pro.dxys.ad.listener.OnAdSdkSplashListener;

/** Ad SDK stand-in. */
public class AdSdkSplash {
    private final ViewGroup container;
    private final OnAdSdkSplashListener listener;

    public AdSdkSplash(Activity activity, ViewGroup container, OnAdSdkSplashListener listener) {
        this.container = container;
        this.listener = listener;
    }

    public void show() {
        container.addView(Placeholder.make(container.getContext(), Color.rgb(46, 125, 50), "Skip", listener::onAdClick, () -> listener.onComplete(false, null)));
        listener.onAdLoaded();
        listener.onAdShow();
    }
}
