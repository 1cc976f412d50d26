/*
 * Runs the app inside Robolectric as a TV would, doing the device's work that Robolectric leaves
 * out, until the time is up or no activity is left. It starts the launch activity and then loops
 * in 50 ms ticks. Each tick advances the main looper, creates, starts or destroys the services the
 * app asks for, and starts the activities it requests. It also tears down finishing activities,
 * replays scripted key presses, drives every VideoView as a media engine, and prints the front
 * screen whenever it changes. All options come from system properties.
 */
package ray.hotdata.com.raytv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a TV would, with Robolectric as the device (not a test: surefire's patterns leave it out).
 * mvn -B test -Dtest=RayTVLauncher [-Dseconds=120] [-Dgateway=127.0.0.1] [-Dbssid=00:00:00:00:01:0a]
 * [-Dmac=f6:5c:89:8a:34:01] [-Dkeys=back@20,ok@22] [-Dvideo.size=1280x720] [-Dvideo.duration=10000]
 */
@RunWith(RobolectricTestRunner.class)
public class RayTVLauncher {
    /**
     * Named keys that the script may send to the front activity. ok and cancel are handled apart,
     * as dialog buttons.
     */
    private static final Map<String, Integer> KEYS = Map.of("enter", KeyEvent.KEYCODE_ENTER,
            "up", KeyEvent.KEYCODE_DPAD_UP, "down", KeyEvent.KEYCODE_DPAD_DOWN, "left", KeyEvent.KEYCODE_DPAD_LEFT,
            "right", KeyEvent.KEYCODE_DPAD_RIGHT, "back", KeyEvent.KEYCODE_BACK);

    /**
     * Live activities in start order. The last one counts as the front for keys, dialogs and
     * printing.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * One controller per service class name, so a repeated start sends another start command to
     * the same instance instead of creating a new one.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Keyed by view identity. Each entry holds the URI last seen and the prepared player, which
     * becomes null after an error or completion.
     */
    private final Map<VideoView, Object[]> media = new IdentityHashMap<>();
    /**
     * The screen text printed last, compared so that only changes are printed.
     */
    private String shown = "";
    /**
     * How many toasts have already been reported.
     */
    private int toasts;

    @Test
    public void launch() throws Exception {
        Device.wifi(System.getProperty("gateway", "127.0.0.1"), System.getProperty("bssid", "00:00:00:00:01:0a"),
                System.getProperty("mac", "f6:5c:89:8a:34:01"));
        String[] size = System.getProperty("video.size", "1280x720").split("x");
        int duration = Integer.getInteger("video.duration", 10000);
        List<String> keys = new ArrayList<>();
        // Entries take the form name@seconds. With no property, the split yields one empty entry,
        // which is skipped.
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        // The app's own launch intent picks the first activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        long begin = SystemClock.uptimeMillis();
        // SystemClock here is Robolectric's clock, which moves only through idleFor. Sleeping 50
        // ms per tick keeps it close to real time.
        long end = begin + 1000L * Integer.getInteger("seconds", 60);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (SystemClock.uptimeMillis() < end && !activities.isEmpty()) {
            Thread.sleep(50);
            // Advances the looper clock by the 50 ms just slept, running every message that falls
            // due, delayed ones included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Drains every queued start request. A service is created the first time its name is
            // seen, and each request then reaches onStartCommand with its own intent.
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            // A stop request for a service that was never started here is ignored.
            for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            // Each activity the app started is set up in turn and becomes the new front.
            for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
                start(intent);
            }
            // Iterates over a copy because finished controllers are removed from the list inside
            // the loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    // Runs the rest of the lifecycle so the activity's pause, stop and destroy
                    // code executes.
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                }
            }
            // Presses every key whose time has come, in script order. With back@20,ok@22, back
            // goes at 20 s and ok at 22 s. Only the head of the list is checked, so times must be
            // in ascending order.
            while (!keys.isEmpty() && SystemClock.uptimeMillis() - begin >= 1000 * Double.parseDouble(keys.get(0).split("@")[1])) {
                press(keys.remove(0).split("@")[0]);
            }
            for (ActivityController<? extends Activity> controller : activities) {
                // Every tick walks each activity's whole view tree looking for video views to
                // advance.
                play(controller.get().getWindow().getDecorView(), Integer.parseInt(size[0]), Integer.parseInt(size[1]), duration);
            }
            print();
        }
        // Reports whether the app exited by itself or the time ran out.
        System.out.println(activities.isEmpty() ? "launcher: 应用已退出" : "launcher: 时间到");
    }

    private void start(Intent intent) throws Exception {
        // An implicit intent, such as the APK install request, has no component, so it is only
        // printed.
        if (intent.getComponent() == null) {
            System.out.println("launcher: 打开 " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and becoming visible.
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    private void press(String key) {
        System.out.println("launcher: 按键 " + key);
        Dialog dialog = dialog();
        // ok and cancel click the positive or negative button of an alert dialog shown by the
        // front activity. Other keys in KEYS go to the front activity as a down event followed by
        // an up event. Any other name does nothing beyond the printed line.
        if (dialog instanceof AlertDialog && (key.equals("ok") || key.equals("cancel"))) {
            ((AlertDialog) dialog).getButton(key.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (!activities.isEmpty() && KEYS.containsKey(key)) {
            Activity front = activities.get(activities.size() - 1).get();
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEYS.get(key)));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KEYS.get(key)));
        }
    }

    /** The media engine: prepares each URI a video view is given, plays it on the clock, then completes it. */
    private void play(View view, int width, int height, int duration) {
        // Children are visited first, so nested video views are found at any depth.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                play(((ViewGroup) view).getChildAt(i), width, height, duration);
            }
        }
        if (!(view instanceof VideoView)) {
            return;
        }
        VideoView video = (VideoView) view;
        ShadowVideoView shadow = shadowOf(video);
        // Reads the URI that the app passed to the video view from the shadow's private field.
        Object uri = ReflectionHelpers.getField(shadow, "uri");
        Object[] state = media.get(video);
        // A URI not seen before, compared by reference, starts a new session. The URL is probed,
        // and then either the prepared callback or the error callback fires.
        if (uri != null && (state == null || state[0] != uri)) {
            media.put(video, state = new Object[] {uri, null});
            // Only a 200 answer counts as playable. A file URI or an unreachable server gets
            // MEDIA_ERROR_UNKNOWN.
            if (answers(uri.toString())) {
                state[1] = Device.prepare(video, width, height, duration);
            } else {
                shadow.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        } else if (state != null && state[1] != null && video.isPlaying()) {
            // Playback advances 50 ms per tick, matching the looper step, so a 10000 ms video
            // completes after 200 playing ticks.
            int position = video.getCurrentPosition() + 50;
            // The position is capped at the duration, so it never passes the end.
            video.seekTo(Math.min(position, duration));
            if (position >= duration) {
                // Clearing the player stops further advancing, so completion fires once per URI
                // until a new URI is set.
                state[1] = null;
                shadow.getOnCompletionListener().onCompletion(new MediaPlayer());
            }
        }
    }

    /**
     * A URI is playable only if a GET answers 200 within the 2-second connect timeout. Reading has
     * no time limit, and any exception, including a cast failure on a non-HTTP URL, gives false.
     */
    private static boolean answers(String uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(2000);
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    /** The dialog on screen: the latest one shown, while its activity is in front. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, a dismissed one, or no activity left all count as no dialog.
        if (dialog == null || !dialog.isShowing() || activities.isEmpty()) {
            return null;
        }
        Context owner = dialog.getContext();
        // Unwraps context wrappers until it reaches an activity, since a dialog's context may wrap
        // the activity that owns it.
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // A dialog that belongs to an activity not in front is ignored.
        return owner == activities.get(activities.size() - 1).get() ? dialog : null;
    }

    private void print() {
        // Only the latest toast's text is printed, so when several appear in one tick the earlier
        // ones are not shown.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("launcher: 提示 " + ShadowToast.getTextOfLatestToast());
        }
        StringBuilder screen = new StringBuilder();
        if (!activities.isEmpty()) {
            Activity front = activities.get(activities.size() - 1).get();
            // The screen line begins with the front activity's class name in brackets, followed by
            // its visible views.
            screen.append('[').append(front.getClass().getSimpleName()).append(']');
            describe(front.getWindow().getDecorView(), screen);
        }
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
            // ProgressDialog extends AlertDialog, so the download dialog is printed here too, with
            // its percentage added.
            screen.append(" | 对话框《").append(alert.getTitle()).append("》").append(alert.getMessage() == null ? "" : alert.getMessage());
            if (dialog instanceof ProgressDialog) {
                screen.append(' ').append(((ProgressDialog) dialog).getProgress()).append('%');
            }
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                // Only visible buttons that have text are listed.
                if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0) {
                    screen.append(" [").append(button.getText()).append(']');
                }
            }
        }
        // An empty line is never printed, and an unchanged one is printed only once.
        if (screen.length() > 0 && !screen.toString().equals(shown)) {
            shown = screen.toString();
            System.out.println("launcher: " + shown);
        }
    }

    private static void describe(View view, StringBuilder screen) {
        // A hidden view and everything under it are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A pager is printed as its 1-based page and page count, such as 图片2/5, and its pages are
        // not described.
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            screen.append(" 图片").append(pager.getCurrentItem() + 1).append('/').append(pager.getAdapter().getCount());
        } else if (view instanceof VideoView) {
            screen.append(((VideoView) view).isPlaying() ? " 视频播放中" : " 视频未播放");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null) {
            screen.append(" <").append(view.getResources().getResourceEntryName(view.getId())).append('>');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
