/*
 * Forwards info-level messages to Android's Log.i under the given tag.
 */
package ray.hotdata.com.raytv.util;

import android.util.Log;

/**
 * 日志
 */
public class l {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
