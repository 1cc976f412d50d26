/*
 * Reads the display's current width and height in pixels from the context's resources.
 */
package ray.hotdata.com.raytv.video;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class DensityUtil {
    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
