/*
 * Drives the TV's UDP receive service over loopback, with the test acting as the box. Each test
 * sends a framed probe datagram to port 9537 and accepts the TV's TCP connection on the box's own
 * port 9537, then reads the TV's answer or writes pushes on that connection. Robolectric records a
 * started service without running it, so setup starts MainActivity, then builds and starts the
 * recorded UdpReceiveService itself; teardown destroys it. Every frame is a 2-byte type and a
 * 2-byte length, high byte first, then a protobuf message: 34 for the probe and its answer, 30 for
 * a play push. box() must run before probe(), so that the TV's connect-back finds a listener.
 */
package ray.hotdata.com.raytv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import ray.hotdata.com.raytv.activity.MainActivity;
import ray.hotdata.com.raytv.activity.VideoPlayActiviy;
import ray.hotdata.com.raytv.bean.SerializableList;
import ray.hotdata.com.raytv.bean.UserCacheBean;
import ray.hotdata.com.raytv.protobuf.BroadcastMsg.DlnaUrlInfo;
import ray.hotdata.com.raytv.protobuf.RayboxConfig;
import ray.hotdata.com.raytv.service.UdpReceiveService;
import standin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class UdpReceiveTest {
    /**
     * Dev id the TV must report: the MAC f6:5c:89:8a:34:01 given to Device.wifi, with the colons
     * dropped, read as one hexadecimal number.
     */
    private static final long DEV_ID = 0xf65c898a3401L;
    private ServiceController<UdpReceiveService> service;
    private Application app;

    @Before
    public void startApp() throws Exception {
        // Both the cache and its IP list are emptied before each start, so that no earlier test's
        // login or addresses are seen by this one.
        UserCacheBean.clear();
        UserCacheBean.ipList.clear();
        // The third value comes back as the DevMac in the probe answer, and it is the source of
        // DEV_ID.
        Device.wifi("127.0.0.1", "00:00:00:00:01:0a", "f6:5c:89:8a:34:01");
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(MainActivity.class);
        // Waits until MainActivity's start of the service has been recorded, because Robolectric
        // does not run it by itself.
        assertTrue(Device.await(() -> shadowOf(app).peekNextStartedService() != null, 5000));
        // Builds the service from that same intent and drives onCreate and onStartCommand by hand,
        // with flags 0 and start id 1.
        service = Robolectric.buildService(UdpReceiveService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Fixed pause after startCommand, before any test sends a datagram to the service.
        Thread.sleep(500);
    }

    @After
    public void stop() {
        service.destroy();
    }

    @Test
    public void probeIsAnsweredWithDevInfoThenTheTvLogsIn() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer cloud = Device.serve(8081);
        Device.route(cloud, "/RCloud/loginapp", requests, "{\"result\":1}".getBytes());
        try (ServerSocket box = box("127.0.0.1"); Socket tv = probe(box, 7)) {
            DataInputStream in = new DataInputStream(tv.getInputStream());
            // The first header short is the frame type, 34 as in the probe. The second is the body
            // length, which sizes the buffer so that readFully takes exactly one message.
            assertEquals(34, in.readUnsignedShort());
            byte[] data = new byte[in.readUnsignedShort()];
            in.readFully(data);
            RayboxConfig.RayboxProbeDevResponse answer = RayboxConfig.RayboxProbeDevResponse.parseFrom(data);
            // 266 is the RayboxID that send() put in the probe, echoed back.
            assertEquals(266, answer.getRayboxID());
            assertEquals("f6:5c:89:8a:34:01", answer.getDev().getDevMac().toStringUtf8());
            assertEquals(5, answer.getDev().getDevType());
        } finally {
            // The wait sits in finally, so the cloud is stopped only after the login or after the
            // wait runs out, even when an assertion above failed.
            Device.await(UserCacheBean::isLogin, 5000);
            cloud.stop(0);
        }
        assertTrue(UserCacheBean.isLogin());
        // The first recorded request is the login. Its query carries the probe's RayboxID 266 and
        // DEV_ID, and the trailing & shows that more parameters follow.
        String login = requests.get(0);
        assertTrue(login, login.startsWith("/RCloud/loginapp?type=tv-login&rayboxid=266&dev_id=" + DEV_ID + "&"));
    }

    @Test
    public void pushPlaysOnlyTheListedTvsMediaFiles() throws Exception {
        try (ServerSocket box = box("127.0.0.1"); Socket tv = probe(box, 20)) {
            // Reads and discards the probe answer, already checked in the first test, before
            // pushing on the same connection.
            tv.getInputStream().read(new byte[1024]);
            DlnaUrlInfo.Builder push = DlnaUrlInfo.newBuilder().setSeq(21).addLanMTs(5).addLanMTs(DEV_ID)
                    .setOrgUserName(ByteString.copyFromUtf8("小明")).setPlayMode(1);
            int id = 1;
            // File n gets id n and file type n, so a.jpg has type 1, b.txt type 2, c.mp4 type 3
            // and d.mp3 type 4; the types do not follow the extensions.
            for (String name : new String[] {"a.jpg", "b.txt", "c.mp4", "d.mp3"}) {
                push.addFileList(DlnaUrlInfo.DlnaFile.newBuilder().setFileId(id).setName(ByteString.copyFromUtf8(name)).setFileType(id++));
            }
            tv.getOutputStream().write(BoxStandIn.frame(30, push.build().toByteArray()));
            assertTrue(Device.await(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
            Intent player = shadowOf(app).getNextStartedActivity();
            assertEquals(VideoPlayActiviy.class.getName(), player.getComponent().getClassName());
            SerializableList list = (SerializableList) player.getSerializableExtra("playlist");
            assertEquals(List.of("http://127.0.0.1:8200/MediaItems/2", "http://127.0.0.1:8200/MediaItems/3",
                    "http://127.0.0.1:8200/MediaItems/4"), list.getFileUrl());
            assertEquals(List.of("b.txt", "c.mp4", "d.mp3"), list.getFileName());
            assertEquals(List.of(2, 3, 4), list.getFileType());
            assertEquals("小明", list.getUser());
            assertEquals(1, list.getPlaymode());

            // The same push with a new seq, but listing only dev id 5, which is not this TV: no
            // activity may start.
            push.setSeq(22).clearLanMTs().addLanMTs(5);
            tv.getOutputStream().write(BoxStandIn.frame(30, push.build().toByteArray()));
            // The condition never holds, so this serves as a plain wait before checking that
            // nothing started.
            Device.await(() -> false, 1000);
            assertNull(shadowOf(app).getNextStartedActivity());

            // A truncated frame: the header claims type 30 with a 9-byte body, but only one body
            // byte arrives before the socket closes, and the TV must show the 连接出错 toast.
            tv.getOutputStream().write(new byte[] {0, 30, 0, 9, 1});
            tv.close();
            assertTrue(Device.await(() -> "连接出错".equals(ShadowToast.getTextOfLatestToast()), 3000));
        }
    }

    @Test
    public void strayDataAndABoxThatDoesNotListenLeaveTheTvAnsweringThatBox() throws Exception {
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.3"))) {
            // Three zero bytes, shorter than the 4-byte frame header.
            udp.send(new DatagramPacket(new byte[3], 3, InetAddress.getByName("127.0.0.1"), 9537));
            send(udp, 30);
        }
        Device.await(() -> false, 1000);
        assertEquals("连接出错", ShadowToast.getTextOfLatestToast());
        try (ServerSocket box = box("127.0.0.3"); Socket tv = probe(box, 31)) {
            assertEquals(34, new DataInputStream(tv.getInputStream()).readUnsignedShort());
        }
    }

    private static ServerSocket box(String address) throws Exception {
        // Backlog 1 is enough for the single TV connection. The 5-second accept timeout makes a TV
        // that never connects fail the test with an exception instead of hanging it.
        ServerSocket box = new ServerSocket(9537, 1, InetAddress.getByName(address));
        box.setSoTimeout(5000);
        return box;
    }

    /** Sends the probe from the box's address and takes the TV's connection back. */
    private static Socket probe(ServerSocket box, long seq) throws Exception {
        // Port 0 takes any free port. Binding to the box's address makes it the datagram's source,
        // which is where the TV connects back.
        try (DatagramSocket udp = new DatagramSocket(0, box.getInetAddress())) {
            send(udp, seq);
        }
        // Blocks until the TV connects, or throws when the 5-second timeout set in box() expires.
        return box.accept();
    }

    private static void send(DatagramSocket udp, long seq) throws Exception {
        byte[] frame = BoxStandIn.frame(34, RayboxConfig.RayboxProbeDevRequest.newBuilder().setSeq(seq).setRayboxID(266).build().toByteArray());
        udp.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), 9537));
    }
}
