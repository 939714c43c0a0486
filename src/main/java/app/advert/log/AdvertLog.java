/*
 * Writes info and error messages to the Android log under one shared tag.
 */
package app.advert.log;

import android.util.Log;

public class AdvertLog {

    public static void info(String info) {
        Log.i("XGFUMI", info);
    }

    public static void error(String error) {
        Log.e("XGFUMI", error);
    }
}
