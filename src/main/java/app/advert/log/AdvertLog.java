package app.advert.log;

import android.util.Log;

/**
 * Writes all plugin logs under one tag so they can be filtered together.
 */
public class AdvertLog {

    public static void info(String info) {
        String tag = "XGFUMI";
        Log.i(tag, info);
    }

    public static void error(String error) {
        String tag = "XGFUMI";
        Log.e(tag, error);
    }
}
