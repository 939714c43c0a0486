package pro.dxys.ad.listener;

/** Ad SDK stand-in. */
public interface OnAdSdkDialogListener {
    void onAdShow();
    void onAdClick();
    void onAdClose();
    void onError(String error);
    void onLoaded();
}
