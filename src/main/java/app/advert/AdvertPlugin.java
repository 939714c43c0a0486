/*
 * Bridges a Flutter method channel to an ad SDK so Dart can initialize the SDK and show banner,
 * splash-style full-screen, feed strip, dialog and reward ads. When the engine attaches, it
 * registers a platform-view factory and this channel handler. Ad lifecycle callbacks go back over
 * the same channel as "<tag>CallBack" calls that carry one "args" string. Banner, full-screen and
 * strip ads draw into the container of the latest platform view, which the shared factory holds,
 * and they empty it on close or error. An activity must be attached before any call, because every
 * SDK call uses it.
 */
package app.advert;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import app.advert.log.AdvertLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import pro.dxys.ad.AdSdk;
import pro.dxys.ad.AdSdkBanner;
import pro.dxys.ad.AdSdkDialog;
import pro.dxys.ad.AdSdkFeed;
import pro.dxys.ad.AdSdkReward;
import pro.dxys.ad.AdSdkSplash;
import pro.dxys.ad.listener.OnAdSdkBannerListener;
import pro.dxys.ad.listener.OnAdSdkDialogListener;
import pro.dxys.ad.listener.OnAdSdkFeedListener;
import pro.dxys.ad.listener.OnAdSdkRewardListener;
import pro.dxys.ad.listener.OnAdSdkSplashListener;

public class AdvertPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Set on attach and again on reattach after a configuration change; it hosts every ad, and
     * initSdk uses it to reach the Application.
     */
    private Activity activity;
    private MethodChannel methodChannel;
    /**
     * Shared with the show methods; getAdContainer returns null until Dart has created at least
     * one view of the registered type.
     */
    private AdvertViewFactory viewFactory;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        viewFactory = new AdvertViewFactory();
        // Dart must embed a view of this type before requesting banner, full-screen or strip ads,
        // or those ads get no container.
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("xg_advert_view", viewFactory);
        // The channel carries both the incoming calls and the outgoing events sent by sendEvent.
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "xg_advert_channel");
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        methodChannel.setMethodCallHandler(null);
    }

    /**
     * Each case replies "success" as soon as the SDK call is started, before any ad loads; real
     * outcomes arrive later as callback events. String arguments are read with toString and width
     * and height are unboxed to int. Unknown methods get notImplemented.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        AdvertLog.info("===>" + call.method + "===>" + call.arguments);
        switch (call.method) {
            case "apiInit":
                initSdk(call.argument("appId").toString());
                result.success("success");
                break;
            case "apiBanner":
                showBanner(call.argument("adId").toString(), call.argument("width"));
                result.success("success");
                break;
            case "apiFull":
                showFullScreen(call.argument("adId").toString());
                result.success("success");
                break;
            case "apiStrip":
                showStrip(call.argument("adId").toString(), call.argument("width"), call.argument("height"));
                result.success("success");
                break;
            case "apiInterstitial":
                showInterstitial(call.argument("adId").toString(), call.argument("width"));
                result.success("success");
                break;
            case "apiRewardVideo":
                showRewardVideo(call.argument("userId").toString(), call.argument("adId").toString());
                result.success("success");
                break;
            case "apiChannel":
                // Answers with a fixed identifier string without touching the SDK.
                result.success("fumi_android");
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    /**
     * The event name is the tag plus "CallBack". For example, tag "banner" with args "onClose"
     * invokes "bannerCallBack" with the map {"args": "onClose"}. Nothing is sent before the
     * channel exists.
     */
    private void sendEvent(String tag, String args) {
        Log.i("Test", "=============>" + tag + ":" + args);
        if (methodChannel != null) {
            Map<String, String> result = new HashMap<>();
            result.put("args", args);
            methodChannel.invokeMethod(tag + "CallBack", result);
        }
    }

    /**
     * Reports the init outcome as an "init" event with "onSuccess" or "onError". An exception
     * thrown synchronously by AdSdk.init is only logged, so Dart gets no init event in that case.
     */
    private void initSdk(String adAppId) {
        try {
            AdSdk.init(activity.getApplication(), adAppId, new AdSdk.OnAdSdkInitListener() {
                @Override
                public void onSuccess() {
                    AdvertLog.info("initFumi onSuccess");
                    sendEvent("init", "onSuccess");
                }

                @Override
                public void onFailed() {
                    sendEvent("init", "onError");
                }
            });
        } catch (Exception e) {
            AdvertLog.error("initSsp onFail:" + e.toString());
        }
    }

    /**
     * The banner renders into the shared container. Close and error both empty the container so
     * the next ad starts from an empty view. Load completion is not reported to Dart.
     */
    private void showBanner(String advertId, int width) {
        new AdSdkBanner(activity, new OnAdSdkBannerListener() {
            @Override
            public void onAdShow() {
                sendEvent("banner", "onShow");
            }

            @Override
            public void onAdClick() {
                sendEvent("banner", "onClick");
            }

            @Override
            public void onAdClose() {
                sendEvent("banner", "onClose");
                // The container is null when no platform view has been created yet.
                if (viewFactory.getAdContainer() != null) {
                    viewFactory.getAdContainer().removeAllViews();
                }
            }

            @Override
            public void onError(String error) {
                AdvertLog.error("bannerAd onError:" + error);
                sendEvent("banner", "onError");
                if (viewFactory.getAdContainer() != null) {
                    viewFactory.getAdContainer().removeAllViews();
                }
            }

            @Override
            public void onLoaded() {

            }
        }).showIn(viewFactory.getAdContainer());
    }

    /**
     * A splash ad is drawn into the shared container, and its completion, clicked or not, is
     * reported as "onClose". Errors surface as exceptions from construction or show; the catch
     * turns them into an "onError" event and empties the container.
     */
    private void showFullScreen(String advertId) {
        try {
            new AdSdkSplash(activity, viewFactory.getAdContainer(), new OnAdSdkSplashListener() {
                @Override
                public void onAdShow() {
                    sendEvent("full", "onShow");
                }

                @Override
                public void onAdClick() {
                    sendEvent("full", "onClick");
                }

                @Override
                public void onComplete(Boolean isClick, String adId) {
                    sendEvent("full", "onClose");
                    if (viewFactory.getAdContainer() != null) {
                        viewFactory.getAdContainer().removeAllViews();
                    }
                }

                @Override
                public void onAdLoaded() {

                }
            }).show();
        } catch (Exception e) {
            AdvertLog.error("fullAd onError:" + e.toString());
            sendEvent("full", "onError");
            if (viewFactory.getAdContainer() != null) {
                viewFactory.getAdContainer().removeAllViews();
            }
        }
    }

    /**
     * Shows one feed ad sized width by height in the shared container. The render callback is
     * ignored, and close or error empty the container.
     */
    private void showStrip(String advertId, int width, int height) {
        AdSdkFeed.showOne(activity, viewFactory.getAdContainer(), width, height, new OnAdSdkFeedListener() {
            @Override
            public void onAdShow() {
                sendEvent("strip", "onShow");
            }

            @Override
            public void onRender() {

            }

            @Override
            public void onAdClick() {
                sendEvent("strip", "onClick");
            }

            @Override
            public void onAdClose() {
                sendEvent("strip", "onClose");
                if (viewFactory.getAdContainer() != null) {
                    viewFactory.getAdContainer().removeAllViews();
                }
            }

            @Override
            public void onError(String error) {
                AdvertLog.error("stripAd onError:" + error);
                sendEvent("strip", "onError");
                if (viewFactory.getAdContainer() != null) {
                    viewFactory.getAdContainer().removeAllViews();
                }
            }
        });
    }

    /**
     * The dialog ad gets only the activity and width, not the container, so close and error send
     * events without clearing any view. Events use the tag "interstitialAd".
     */
    private void showInterstitial(String advertId, int width) {
        new AdSdkDialog(activity, width, new OnAdSdkDialogListener() {
            @Override
            public void onAdShow() {
                AdvertLog.info("interstitialAd onShow");
                sendEvent("interstitialAd", "onShow");
            }

            @Override
            public void onAdClick() {
                sendEvent("interstitialAd", "onClick");
            }

            @Override
            public void onAdClose() {
                AdvertLog.info("interstitialAd onClose");
                sendEvent("interstitialAd", "onClose");
            }

            @Override
            public void onError(String error) {
                AdvertLog.error("interstitialAd onError:" + error);
                sendEvent("interstitialAd", "onError");
            }

            @Override
            public void onLoaded() {
            }
        }).show();
    }

    /**
     * Only show, click, close, reward and error reach Dart; load, caching and video completion are
     * ignored.
     */
    private void showRewardVideo(String userId, String advertId) {
        new AdSdkReward(activity, new OnAdSdkRewardListener() {

            @Override
            public void onAdLoad() {
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onAdShow() {
                sendEvent("rewardVideo", "onShow");
            }

            @Override
            public void onAdClick() {
                sendEvent("rewardVideo", "onClick");
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onAdClose(boolean rewardVerify) {
                AdvertLog.info("rewardVideo onClose");
                // The rewardVerify flag is not forwarded; Dart learns of a reward only through the
                // separate onReward event.
                sendEvent("rewardVideo", "onClose");
            }

            @Override
            public void onReward() {
                AdvertLog.info("rewardVideo onRewardVerify");
                // The reward arrives as the args string "onRewardVerify:true" under the
                // "rewardVideo" tag.
                sendEvent("rewardVideo", "onRewardVerify:true");
            }

            @Override
            public void onError(String error) {
                sendEvent("rewardVideo", "onError");
            }
        }).show();
    }
}
