/*
 * Handler that holds its VideoPlayActiviy only through a WeakReference, along with message codes,
 * a delay and a position counter.
 */
package ray.hotdata.com.raytv.picture;

import android.os.Handler;

import java.lang.ref.WeakReference;

import ray.hotdata.com.raytv.activity.VideoPlayActiviy;

/**
 * 无限轮播handler
 */
public class ImageHandler extends Handler {
    protected static final int MSG_UPDATE_IMAGE  = 1;
    protected static final int MSG_KEEP_SILENT   = 2;
    protected static final int MSG_BREAK_SILENT  = 3;
    protected static final int MSG_PAGE_CHANGED  = 4;
    //轮播间隔时间
    protected static final long MSG_DELAY = 3000;

    /**
     * A weak reference lets the activity be garbage-collected even while this handler or its
     * queued messages remain.
     */
    private WeakReference<VideoPlayActiviy> weakReference;
    private int currentItem = 0;

    public ImageHandler(WeakReference<VideoPlayActiviy> wk){
        weakReference = wk;
    }
}
