package pro.dxys.ad.listener;

/** Ad SDK stand-in. */
public interface OnAdSdkFeedListener {
    void onAdShow();
    void onRender();
    void onAdClick();
    void onAdClose();
    void onError(String error);
}
