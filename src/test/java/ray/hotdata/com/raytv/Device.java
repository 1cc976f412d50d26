package ray.hotdata.com.raytv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The device's part that Robolectric leaves out, shared by the launcher and the tests. */
public final class Device {
    private Device() {
    }

    /** The Wi-Fi state a TV on the box's network has: the box as gateway and BSSID, the TV's MAC. */
    public static void wifi(String gateway, String bssid, String mac) throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress(mac);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ByteBuffer.wrap(InetAddress.getByName(gateway).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /** A local HTTP server on this machine, its routes added with {@link #route}. */
    public static HttpServer serve(int port) throws IOException {
        // The server is bound to the loopback address only; backlog 0 leaves the queue length to
        // the system.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
        return server;
    }

    /** Answers the path with the body (404 when null) and records each request as "path?body". */
    public static void route(HttpServer server, String path, List<String> requests, byte[] body) {
        server.createContext(path, exchange -> {
            // Each request is recorded before it is answered, with its body read in full; a POST
            // of "a=1" to /x is recorded as "/x?a=1".
            requests.add(exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Length -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
    }

    /** Runs the main looper, its clock kept with real time, until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Returns false on timeout rather than throwing, so with an always-false condition this
        // serves as a fixed wait.
        long end = System.nanoTime() + millis * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            Thread.sleep(20);
            // The real sleep lets background threads run, and advancing the looper by the same 20
            // ms keeps delayed messages due on time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** The media engine's answer to a video view that was given a URI: prepared, with this size and duration. */
    public static MediaPlayer prepare(VideoView view, int width, int height, int duration) {
        ShadowVideoView video = shadowOf(view);
        video.setDuration(duration);
        view.seekTo(0);
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer shadow = shadowOf(player);
        // These are set by reflection, so the names must match the shadow's private fields.
        ReflectionHelpers.setField(shadow, "videoWidth", width);
        ReflectionHelpers.setField(shadow, "videoHeight", height);
        video.getOnPreparedListener().onPrepared(player);
        return player;
    }
}
