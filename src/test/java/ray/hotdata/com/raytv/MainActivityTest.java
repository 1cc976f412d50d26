/*
 * Robolectric tests of MainActivity's start-up and exit. Each test starts from a cleared
 * UserCacheBean and faked Wi-Fi state, sets up the activity, and waits until the message view
 * shows the waiting text. One test checks the version label, the start of UdpReceiveService, and
 * the IDs and address taken from Wi-Fi. The other drives the back key and the exit dialog, and
 * compares live UdpReceiveThread threads before and after to see that the listener ends.
 */
package ray.hotdata.com.raytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import ray.hotdata.com.raytv.activity.MainActivity;
import ray.hotdata.com.raytv.bean.UserCacheBean;
import ray.hotdata.com.raytv.service.UdpReceiveService;
import ray.hotdata.com.raytv.service.UdpReceiveThread;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The cache is static, so clearing it keeps values from an earlier test from leaking into
        // this one.
        UserCacheBean.clear();
        Device.wifi("127.0.0.1", "00:00:00:00:01:0a", "f6:5c:89:8a:34:01");
        activity = Robolectric.setupActivity(MainActivity.class);
        TextView msg = activity.findViewById(R.id.tv_msg);
        // Start-up counts as done once the message view shows the waiting string. The main looper
        // runs for up to 5 seconds until then.
        assertTrue(Device.await(() -> activity.getString(R.string.waiting).equals(msg.getText().toString()), 5000));
    }

    @Test
    public void startReadsWifiAndStartsTheListener() {
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(UdpReceiveService.class.getName(), started.getComponent().getClassName());
        // The device ID is the MAC's 48 bits written in decimal. The box ID is the low 16 bits of
        // the BSSID, so 00:00:00:00:01:0a gives 0x010a.
        assertEquals(String.valueOf(0xf65c898a3401L), UserCacheBean.getDev_id());
        assertEquals(Long.valueOf(0x010aL), UserCacheBean.getRayBoxID());
        // The gateway given to Device.wifi must come back as this dotted address.
        assertEquals("127.0.0.1", UserCacheBean.getAp_IP());
    }

    @Test
    public void exitAsksAndOnlyConfirmStopsTheListener() throws Exception {
        // Threads already alive before the service starts form the baseline, so listeners left by
        // other tests do not count.
        Set<Thread> before = listeners();
        // Robolectric does not run started services by itself, so the service is built from the
        // intent the activity started.
        ServiceController<UdpReceiveService> service = Robolectric.buildService(UdpReceiveService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(Device.await(() -> listeners().size() > before.size(), 2000));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A condition that never holds just runs the looper for 100 ms, letting the click's
        // effects settle.
        Device.await(() -> false, 100);
        assertFalse(dialog.isShowing());
        // Cancel must neither stop the service nor finish the activity.
        assertNull(shadowOf(activity).getNextStoppedService());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.await(() -> false, 100);
        assertEquals(UdpReceiveService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Destroying the service and then waiting a second gives its thread time to end before the
        // thread sets are compared.
        service.destroy();
        Device.await(() -> false, 1000);
        assertEquals("no listener goes on after exit", before, listeners());
    }

    /**
     * Picks the live listener threads out of every thread in the JVM.
     */
    private static Set<Thread> listeners() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof UdpReceiveThread && t.isAlive()).collect(Collectors.toSet());
    }
}
