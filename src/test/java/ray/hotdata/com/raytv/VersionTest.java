/*
 * Checks the app's update flow against a local HTTP server on port 8081 that plays the cloud.
 * MainActivity asks /RCloud/appversion for the latest version; a newer one shows a dialog, and its
 * confirm button opens UpDataActivity. UpDataActivity downloads the APK from VersionUtils.apkUrl
 * into public Downloads and starts the installer. Setup resets static state in UserCacheBean and
 * VersionUtils and registers the APK route that all tests share; teardown stops the server, so the
 * next setup can serve on 8081 again.
 */
package ray.hotdata.com.raytv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ray.hotdata.com.raytv.activity.MainActivity;
import ray.hotdata.com.raytv.activity.UpDataActivity;
import ray.hotdata.com.raytv.bean.UserCacheBean;
import ray.hotdata.com.raytv.util.VersionUtils;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    /**
     * Body served as the APK; the saved file must equal it byte for byte.
     */
    private static final byte[] APK = "PK-apk-bytes".getBytes();
    /**
     * Thread-safe list, because requests are added on the server side while the test thread reads
     * them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer cloud;
    private Application app;

    @Before
    public void startCloud() throws Exception {
        UserCacheBean.clear();
        ReflectionHelpers.setStaticField(VersionUtils.class, "isNote", false);
        Device.wifi("127.0.0.1", "00:00:00:00:01:0a", "f6:5c:89:8a:34:01");
        app = RuntimeEnvironment.getApplication();
        cloud = Device.serve(8081);
        Device.route(cloud, "/RCloud/RayTV.apk", requests, APK);
    }

    @After
    public void stopCloud() {
        cloud.stop(0);
    }

    @Test
    public void aNewerVersionOffersTheUpdate() throws Exception {
        // The download URL in this record has no scheme. This test checks only the dialog and the
        // next activity, not the download.
        Device.route(cloud, "/RCloud/appversion", requests, record("127.0.0.1:8081/RCloud/RayTV.apk").getBytes("UTF-8"));
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message must name both the current version 1.0.0 and the offered 1.1.0.
        assertTrue(message, message.contains("1.0.0") && message.contains("1.1.0"));
        assertEquals("暂不升级", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The query may list version and app_type in either order, so both orders are accepted.
        assertTrue(requests.toString(), requests.contains("/RCloud/appversion?app_type=3&version=1.0.0")
                || requests.contains("/RCloud/appversion?version=1.0.0&app_type=3"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.await(() -> shadowOf(app).peekNextStartedActivity() != null, 2000));
        assertEquals(UpDataActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNewerVersionOrAnUnreachableDownloadShowsNoDialog() throws Exception {
        // The answer depends on the count of earlier requests: the first gets {} (nothing newer),
        // the second gets a record whose download URL is https on port 9.
        cloud.createContext("/RCloud/appversion", exchange -> {
            requests.add("appversion");
            byte[] body = (requests.size() == 1 ? "{}" : record("https://127.0.0.1:9/RayTV.apk")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Each pass starts MainActivity once, which makes one appversion request. answered is a
        // final copy of start, so the lambda can capture it.
        for (int start = 1; start <= 2; start++) {
            Robolectric.setupActivity(MainActivity.class);
            final int answered = start;
            assertTrue(Device.await(() -> requests.size() == answered, 5000));
            // The condition never holds, so this waits a full second for any dialog before
            // asserting that there is none.
            Device.await(() -> false, 1000);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // After the second pass the toast is the check-failed message, not a dialog. apkUrl still
        // holds the record's URL, so the URL was stored from the record.
        assertEquals("检查更新失败，请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertEquals("https://127.0.0.1:9/RayTV.apk", VersionUtils.apkUrl);
    }

    @Test
    public void theDownloadLandsInDownloadsAndOpensTheInstallerOrClosesOnFailure() throws Exception {
        // Set directly, so UpDataActivity downloads from the local server without the version
        // check.
        VersionUtils.apkUrl = "http://127.0.0.1:8081/RCloud/RayTV.apk";
        UpDataActivity update = Robolectric.setupActivity(UpDataActivity.class);
        assertTrue(Device.await(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent installer = shadowOf(app).getNextStartedActivity();
        // Expected target is RayTVRelease.apk in public Downloads, even though the URL's file name
        // is RayTV.apk.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "RayTVRelease.apk");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The activity finishes itself once it has started the installer.
        assertTrue(update.isFinishing());

        // Points at a path that no route in this test serves, so the activity must finish without
        // starting an installer.
        VersionUtils.apkUrl = "http://127.0.0.1:8081/RCloud/missing.apk";
        UpDataActivity failed = Robolectric.setupActivity(UpDataActivity.class);
        assertTrue(Device.await(failed::isFinishing, 5000));
        // Null because getNextStartedActivity above already took the first run's installer intent
        // off the queue.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String record(String url) {
        // The appversion answer: version 1.1.0, necessity 1, and the given download URL spliced
        // into the JSON unescaped.
        return "{\"result\":{\"version_no\":\"1.1.0\",\"version_update_content\":\"修复问题\",\"version_time\":\"2026-12-01\","
                + "\"version_necessity\":1,\"version_download_url\":\"" + url + "\"}}";
    }
}
