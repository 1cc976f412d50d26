package standin;

import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ray.hotdata.com.raytv.protobuf.BroadcastMsg;
import ray.hotdata.com.raytv.protobuf.RayboxConfig;

/**
 * Stand-in for the RayBox, the Wi-Fi box that is the TV's gateway (a device, not rebuilt here).
 * It probes the TV by UDP (type 34) on port 9537, takes the TV's TCP connection on its own port 9537,
 * prints the TV's DevInfo, pushes one DlnaUrlInfo (type 30) of the given files to the dev id read from
 * the TV's MAC, closes the connection and serves the files at http://box:8200/MediaItems/FILEID.
 * Arguments: [tv=127.0.0.1] [box=127.0.0.1] [id=266] [user=RayBox] [mode=0] [serve=600] FILE...
 */
public class BoxStandIn {
    private static final int PORT = 9537;

    public static void main(String[] args) throws Exception {
        Map<String, String> settings = new LinkedHashMap<>(Map.of("tv", "127.0.0.1", "box", "127.0.0.1",
                "id", "266", "user", "RayBox", "mode", "0", "serve", "600"));
        List<File> files = new ArrayList<>();
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            if (pair.length == 2 && settings.containsKey(pair[0])) {
                settings.put(pair[0], pair[1]);
            } else {
                files.add(new File(arg));
            }
        }
        InetAddress box = InetAddress.getByName(settings.get("box"));
        HttpServer http = HttpServer.create(new InetSocketAddress(box, 8200), 0);
        http.createContext("/MediaItems/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/MediaItems/".length());
            int index = id.matches("\\d+") ? Integer.parseInt(id) - 1 : -1;
            byte[] body = index >= 0 && index < files.size() ? Files.readAllBytes(files.get(index).toPath()) : null;
            System.out.println("box: GET " + exchange.getRequestURI() + (body == null ? " 404" : " 200"));
            reply(exchange, body);
        });
        http.start();
        long seq = System.currentTimeMillis();
        try (ServerSocket server = new ServerSocket(PORT, 1, box); DatagramSocket udp = new DatagramSocket(0, box)) {
            byte[] probe = RayboxConfig.RayboxProbeDevRequest.newBuilder().setSeq(seq)
                    .setRayboxID(Long.parseLong(settings.get("id"))).build().toByteArray();
            byte[] datagram = frame(34, probe);
            udp.send(new DatagramPacket(datagram, datagram.length, InetAddress.getByName(settings.get("tv")), PORT));
            System.out.println("box: probe sent to " + settings.get("tv") + ":" + PORT);
            server.setSoTimeout(20000);
            try (Socket tv = server.accept()) {
                DataInputStream in = new DataInputStream(tv.getInputStream());
                int type = in.readUnsignedShort();
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                RayboxConfig.RayboxProbeDevResponse answer = RayboxConfig.RayboxProbeDevResponse.parseFrom(data);
                RayboxConfig.DevInfo dev = answer.getDev();
                System.out.println("box: type " + type + " RayboxID=" + answer.getRayboxID() + " DevInfo: name="
                        + dev.getDevName().toStringUtf8() + " ip=" + dev.getDevIp().toStringUtf8() + " mac="
                        + dev.getDevMac().toStringUtf8() + " type=" + dev.getDevType());
                long devId = Long.parseLong(dev.getDevMac().toStringUtf8().replace(":", ""), 16);
                BroadcastMsg.DlnaUrlInfo.Builder push = BroadcastMsg.DlnaUrlInfo.newBuilder().setSeq(seq + 1)
                        .addLanMTs(devId).setOrgUserName(ByteString.copyFromUtf8(settings.get("user")))
                        .setPlayMode(Integer.parseInt(settings.get("mode")));
                for (int i = 0; i < files.size(); i++) {
                    push.addFileList(BroadcastMsg.DlnaUrlInfo.DlnaFile.newBuilder().setFileId(i + 1)
                            .setName(ByteString.copyFromUtf8(files.get(i).getName())).setFileType(fileType(files.get(i))));
                }
                OutputStream out = tv.getOutputStream();
                out.write(frame(30, push.build().toByteArray()));
                out.flush();
                System.out.println("box: pushed " + files.size() + " file(s) to dev " + devId + ", closing the connection");
            }
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        Thread.sleep(1000L * Integer.parseInt(settings.get("serve")));
        http.stop(0);
    }

    /** 2: image, 3: video, 4: audio, 0: anything else (the TV passes it over). */
    static int fileType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (List.of("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(ext)) {
            return 2;
        }
        if (List.of("mp4", "mkv", "avi", "mov", "ts", "3gp", "webm", "flv").contains(ext)) {
            return 3;
        }
        return List.of("mp3", "aac", "wav", "flac", "m4a", "ogg").contains(ext) ? 4 : 0;
    }

    /** Answers 200 with the body, or 404 when it is null. */
    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** 2-byte type and 2-byte length, high byte first, then the message. */
    public static byte[] frame(int type, byte[] body) {
        return ByteBuffer.allocate(4 + body.length).putShort((short) type).putShort((short) body.length).put(body).array();
    }
}
