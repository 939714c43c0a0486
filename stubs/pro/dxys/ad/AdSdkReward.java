package pro.dxys.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import pro.dxys.ad.listener.OnAdSdkRewardListener;

/** Ad SDK stand-in. */
public class AdSdkReward {
    private final Activity activity;
    private final OnAdSdkRewardListener listener;

    public AdSdkReward(Activity activity, OnAdSdkRewardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        listener.onAdLoad();
        listener.onVideoCached();
        Placeholder.dialog(activity, ViewGroup.LayoutParams.MATCH_PARENT, Color.rgb(198, 40, 40), listener::onAdClick, () -> {
            listener.onVideoComplete();
            listener.onReward();
            listener.onAdClose(true);
        });
        listener.onAdShow();
    }
}
