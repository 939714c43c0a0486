package pro.dxys.ad.listener;

/** Ad SDK stand-in. */
public interface OnAdSdkRewardListener {
    void onAdLoad();
    void onVideoCached();
    void onAdShow();
    void onAdClick();
    void onVideoComplete();
    void onAdClose(boolean rewardVerify);
    void onReward();
    void onError(String error);
}
