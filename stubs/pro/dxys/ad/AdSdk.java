package pro.dxys.ad;

import android.app.Application;
import android.text.TextUtils;

/** Ad SDK stand-in. */
public class AdSdk {
    public static void init(Application application, String appId, OnAdSdkInitListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onFailed();
        } else {
            listener.onSuccess();
        }
    }

    public interface OnAdSdkInitListener {
        void onSuccess();

        void onFailed();
    }
}
