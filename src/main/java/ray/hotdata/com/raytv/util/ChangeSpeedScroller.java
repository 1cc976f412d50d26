/*
 * A Scroller whose scrolls always last mDuration milliseconds, 250 unless setDuration changes it,
 * so pages always change at one fixed speed.
 */
package ray.hotdata.com.raytv.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滚动时长的Scroller，用于ViewPager切换
 */
public class ChangeSpeedScroller extends Scroller {
    private int mDuration = 250;

    public ChangeSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * The new duration applies only to scrolls started after this call.
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the caller passes is discarded in favour of mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
