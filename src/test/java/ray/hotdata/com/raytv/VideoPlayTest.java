package ray.hotdata.com.raytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ray.hotdata.com.raytv.activity.VideoPlayActiviy;
import ray.hotdata.com.raytv.bean.FileCachesBean;
import ray.hotdata.com.raytv.bean.SerializableList;
import ray.hotdata.com.raytv.bean.UserCacheBean;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class VideoPlayTest {
    private ActivityController<VideoPlayActiviy> controller;
    private VideoPlayActiviy player;
    private VideoView video;

    @Before
    public void reset() {
        UserCacheBean.clear();
        UserCacheBean.setAp_IP("127.0.0.1");
        // Cleared so every image is fetched from the server, not taken from an earlier test's
        // cache.
        FileCachesBean.clearFileCache();
    }

    @Test
    public void slideshowShowsEachImageFiveSecondsPassesOverAMissingOneAndEndsInPlayMode1() throws Exception {
        HttpServer box = Device.serve(0);
        List<String> requests = new ArrayList<>();
        // Only ids 1 and 3 are served, so /MediaItems/2 gets 404.
        Device.route(box, "/MediaItems/1", requests, image());
        Device.route(box, "/MediaItems/3", requests, image());
        String url = "http://127.0.0.1:" + box.getAddress().getPort() + "/MediaItems/";
        try {
            start(1, List.of(url + 1, url + 2, url + 3), List.of(2, 2, 2));
            ViewPager pager = player.findViewById(R.id.img_view);
            assertTrue(Device.await(() -> shown(pager), 5000));
            // A fetched image is kept in the external cache dir and registered under its name
            // without ".rbj".
            File cached = new File(player.getExternalCacheDir(), "127.0.0.1_1.rbj");
            assertTrue(cached.length() > 0);
            assertEquals(cached.getPath(), FileCachesBean.getFilePath("127.0.0.1_1"));

            // At 4.9 seconds the first image is still on screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertEquals(0, pager.getCurrentItem());
            // The missing second image does not stop the slideshow from reaching the third page.
            assertTrue(Device.await(() -> pager.getCurrentItem() == 2, 3000));
            assertFalse(player.isFinishing());
            // Play mode 1 finishes after the last image's time rather than starting over.
            assertTrue(Device.await(player::isFinishing, 8000));
        } finally {
            box.stop(0);
        }
    }

    @Test
    public void aNewImageListReplacesTheShownOneAndAnUnreachableImageGivesNoPicture() throws Exception {
        HttpServer box = Device.serve(0);
        List<String> requests = new CopyOnWriteArrayList<>();
        Device.route(box, "/MediaItems/", requests, image());
        String url = "http://127.0.0.1:" + box.getAddress().getPort() + "/MediaItems/";
        try {
            start(0, List.of(url + 1), List.of(2));
            ViewPager pager = player.findViewById(R.id.img_view);
            assertTrue(Device.await(() -> shown(pager), 5000));
            controller.newIntent(playlist(0, List.of(url + 5), List.of(2)));
            // Waits for the request for id 5, the only file of the new list.
            assertTrue(Device.await(() -> requests.contains("/MediaItems/5?") && shown(pager), 5000));
        } finally {
            box.stop(0);
        }
        // An unreachable host gives null, not an exception.
        assertNull(VideoPlayActiviy.getHttpBitmap("http://127.0.0.1:9/MediaItems/7"));
    }

    @Test
    public void videoFitsTheScreenAndGoesOnAfterTheEndOrAnErrorUntilTheLastFileInPlayMode1() throws Exception {
        // Nothing serves port 9, so the test drives the VideoView's error and completion listeners
        // itself.
        start(1, List.of("http://127.0.0.1:9/a.mp4", "http://127.0.0.1:9/b.mp4", "http://127.0.0.1:9/c.mp4"), List.of(3, 3, 3));
        awaitVideo("a.mp4");
        Device.prepare(video, 640, 480, 8000);
        // The 640x480 video is scaled to the 1080-pixel height: 640 × 1080 / 480 = 1440 wide.
        assertEquals(1440, video.getLayoutParams().width);
        assertEquals(1080, video.getLayoutParams().height);
        // The 8000 passed above shows as 00:00:08.
        assertEquals("00:00:08", ((TextView) player.findViewById(R.id.total_time)).getText().toString());
        assertEquals("a.mp4", ((TextView) player.findViewById(R.id.video_name)).getText().toString());

        failVideo();
        assertEquals(player.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        awaitVideo("b.mp4");
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        awaitVideo("c.mp4");
        // In play mode 1 the last file is now playing and has not yet ended.
        assertFalse(player.isFinishing());
        failVideo();
        // An error on the last file ends the playlist rather than going back to the first.
        assertTrue(Device.await(player::isFinishing, 2000));
    }

    @Test
    public void aListWhoseFilesAllFailEndsInsteadOfWrappingAround() throws Exception {
        start(0, List.of("http://127.0.0.1:9/a.mp4", "http://127.0.0.1:9/b.mp4"), List.of(3, 3));
        awaitVideo("a.mp4");
        failVideo();
        awaitVideo("b.mp4");
        // Every file has now failed, so the player finishes instead of returning to a.mp4.
        failVideo();
        assertTrue(Device.await(player::isFinishing, 2000));
    }

    @Test
    public void remoteKeysPauseSwitchSeekAndCloseOnADoubleBack() throws Exception {
        start(0, List.of("http://127.0.0.1:9/a.mp4", "http://127.0.0.1:9/b.mp4"), List.of(3, 3));
        awaitVideo("a.mp4");
        Device.prepare(video, 640, 480, 60000);
        View pause = player.findViewById(R.id.player_pause);
        press(KeyEvent.KEYCODE_ENTER);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, pause.getVisibility());
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, pause.getVisibility());

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right seeks forward 10 seconds and left seeks back 10.
        assertEquals(10000, video.getCurrentPosition());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, video.getCurrentPosition());

        // Down goes to the next file and up to the previous one.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        awaitVideo("b.mp4");
        press(KeyEvent.KEYCODE_DPAD_UP);
        awaitVideo("a.mp4");

        press(KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
        // Longer than the double-back window, so the next Back counts as a first press again.
        Thread.sleep(2600);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(player.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
    }

    private void start(int mode, List<String> urls, List<Integer> types) {
        controller = Robolectric.buildActivity(VideoPlayActiviy.class, playlist(mode, urls, types)).setup();
        player = controller.get();
        video = player.findViewById(R.id.videoview);
    }

    private static Intent playlist(int mode, List<String> urls, List<Integer> types) {
        SerializableList list = new SerializableList();
        list.setUser("小明");
        list.setFileUrl(urls);
        list.setFileType(types);
        List<String> names = new ArrayList<>();
        for (String url : urls) {
            names.add(url.substring(url.lastIndexOf('/') + 1));
        }
        list.setFileName(names);
        list.setPlaymode(mode);
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayActiviy.class).putExtra("playlist", list);
    }

    private void awaitVideo(String name) throws InterruptedException {
        // String.valueOf turns a not-yet-set URI into "null" instead of throwing.
        assertTrue(name, Device.await(() -> String.valueOf(shadowOf(video).getVideoURIString()).endsWith("/" + name), 3000));
    }

    /** The media engine's error on the current video. */
    private void failVideo() {
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    private static boolean shown(ViewPager pager) {
        // A loaded image shows as a drawable on the pager's first child.
        return pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null;
    }

    private void press(int key) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private static byte[] image() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real JPEG, so the player can decode it.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
