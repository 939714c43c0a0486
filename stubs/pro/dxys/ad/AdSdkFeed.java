package pro.dxys.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import pro.dxys.ad.listener.OnAdSdkFeedListener;

/** Ad SDK stand-in. */
public class AdSdkFeed {
    public static void showOne(Activity activity, ViewGroup container, int width, int height, OnAdSdkFeedListener listener) {
        if (container == null) {
            listener.onError("no container");
            return;
        }
        container.addView(Placeholder.make(container.getContext(), Color.rgb(106, 27, 154), "Close", listener::onAdClick, listener::onAdClose), width, height);
        listener.onRender();
        listener.onAdShow();
    }
}
