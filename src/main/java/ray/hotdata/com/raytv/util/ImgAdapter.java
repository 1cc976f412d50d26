/*
 * Each page creates an ImageView, queues its bitmap load on a single background thread, and
 * applies the result on the UI thread. Results are recorded by position in loaded. RETRY is
 * scheduled when the page marked current with setCurrentplaynum has a result, either when its load
 * finishes or when the owner switches to a page that is already loaded. Each scheduling first
 * removes any pending RETRY, so at most one is pending at a time.
 */
package ray.hotdata.com.raytv.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ray.hotdata.com.raytv.activity.VideoPlayActiviy;

/**
 * 幻灯片页面：每页一张图片，在后台线程加载；当前页的图片显示后5秒（加载失败则立即）
 * 向handler发送RETRY，切换到下一个文件
 */
public class ImgAdapter extends PagerAdapter {
    /**
     * The Message.what value posted to the owner's handler.
     */
    private static final int RETRY = 3;
    private static final int IMG_PLAY_TIME = 5000;

    private final List<String> fileUrl;
    private final VideoPlayActiviy activity;
    private final Handler handler;
    // 图片按顺序逐张加载：VideoPlayActiviy的下载方法共用静态缓冲
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    // 已加载完的页面：true显示成功，false加载失败
    private final Map<Integer, Boolean> loaded = new HashMap<Integer, Boolean>();
    /**
     * The position the owner marks as showing. A load that finishes for any other page only
     * records its result.
     */
    private int currentplaynum = 0;

    public ImgAdapter(List<String> fileUrl, VideoPlayActiviy activity, Handler handler) {
        this.fileUrl = fileUrl;
        this.activity = activity;
        this.handler = handler;
    }

    public void setCurrentplaynum(int currentplaynum) {
        this.currentplaynum = currentplaynum;
        // A page that is still loading is not in loaded yet, so the timer starts when its load
        // finishes instead.
        if (loaded.containsKey(currentplaynum)) {
            playNext(loaded.get(currentplaynum));
        }
    }

    private void playNext(boolean shown) {
        // Removing first restarts the timer, so quick page switches never stack up several moves.
        handler.removeMessages(RETRY);
        handler.sendEmptyMessageDelayed(RETRY, shown ? IMG_PLAY_TIME : 0);
    }

    @Override
    public int getCount() {
        return fileUrl.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(view);
        final String url = fileUrl.get(position);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // URLs starting with http are fetched over the network, and anything else is read
                // as a local path. A null bitmap counts as a failed load.
                final Bitmap bitmap = url.startsWith("http") ? VideoPlayActiviy.getHttpBitmap(url)
                        : VideoPlayActiviy.getLoacalBitmap(url);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A view that destroyItem removed before its load finished has no parent.
                        // Dropping its result keeps a stale page out of loaded and stops it from
                        // moving the show on.
                        if (view.getParent() == null) {
                            return;
                        }
                        view.setImageBitmap(bitmap);
                        // Written only on the UI thread, so the plain HashMap is never used from
                        // two threads at once.
                        loaded.put(position, bitmap != null);
                        if (position == currentplaynum) {
                            playNext(bitmap != null);
                        }
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Forgetting the result makes a recreated page wait for its own new load.
        loaded.remove(position);
    }
}
