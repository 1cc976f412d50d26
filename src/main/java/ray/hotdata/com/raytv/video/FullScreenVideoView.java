/*
 * A VideoView that takes whatever size its parent's measure spec gives, instead of sizing itself
 * to the video's aspect ratio.
 */
package ray.hotdata.com.raytv.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 按布局参数给出的尺寸显示的VideoView（VideoPlayActiviy按视频比例设置布局参数）
 */
public class FullScreenVideoView extends VideoView {
    private int v_Width;
    private int v_Height;
    private int playstatus;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, getDefaultSize takes the spec size for EXACTLY and AT_MOST and
        // gives 0 for UNSPECIFIED. The view therefore fills the space the layout allows.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    public void setV_Width(int v_Width) {
        this.v_Width = v_Width;
    }

    public void setV_Height(int v_Height) {
        this.v_Height = v_Height;
    }

    public void setPlaystatus(int playstatus) {
        this.playstatus = playstatus;
    }
}
