package pro.dxys.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import pro.dxys.ad.listener.OnAdSdkBannerListener;

/** Ad SDK stand-in. */
public class AdSdkBanner {
    private final OnAdSdkBannerListener listener;

    public AdSdkBanner(Activity activity, OnAdSdkBannerListener listener) {
        this.listener = listener;
    }

    public void showIn(ViewGroup container) {
        if (container == null) {
            listener.onError("no container");
            return;
        }
        container.addView(Placeholder.make(container.getContext(), Color.rgb(21, 101, 192), "Close", listener::onAdClick, listener::onAdClose));
        listener.onLoaded();
        listener.onAdShow();
    }
}
