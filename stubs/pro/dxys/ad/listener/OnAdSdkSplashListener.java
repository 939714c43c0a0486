package pro.dxys.ad.listener;

/** Ad SDK stand-in. */
public interface OnAdSdkSplashListener {
    void onAdShow();
    void onAdClick();
    void onComplete(Boolean isClick, String adId);
    void onAdLoaded();
}
