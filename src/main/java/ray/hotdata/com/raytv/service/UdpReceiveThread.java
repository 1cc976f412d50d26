package ray.hotdata.com.raytv.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import ray.hotdata.com.raytv.activity.MainActivity;
import ray.hotdata.com.raytv.activity.VideoPlayActiviy;
import ray.hotdata.com.raytv.bean.SerializableList;
import ray.hotdata.com.raytv.bean.TVApplication;
import ray.hotdata.com.raytv.bean.UserCacheBean;
import ray.hotdata.com.raytv.protobuf.BroadcastMsg;
import ray.hotdata.com.raytv.protobuf.RayboxConfig;
import ray.hotdata.com.raytv.util.AutoLogon;
import ray.hotdata.com.raytv.util.MD5Util;
import ray.hotdata.com.raytv.util.l;

public class UdpReceiveThread extends Thread {
    private DatagramPacket dp;
    private Socket socket = null;						//TCP套接字
    /**
     * Volatile so that the receive loop's null check sees a close made from another thread.
     */
    private volatile MulticastSocket ms = null;		//UDP套接字
    private String ip;

    private String dev_id = ""; //设备ID

    private String Tag="UdpReceiveThread";
    private byte[] msgTyByte = new byte[2];
    private byte[] lengthByte = new byte[2];
    private int msgTy=0;              //消息类型
    private int length=0;             //长度
    /**
     * nowlength, alllength and data_all carry a message that spans several datagrams from one loop
     * pass to the next.
     */
    private int nowlength=0;          //累计收取长度
    private int alllength=0;          //分包总长度
    private boolean data_all=false;   //是否收取完整
    /**
     * Used both as the multicast listen port and as the port of the TCP connection back to the
     * sender.
     */
    private static int socket_port = 9537;
    /**
     * Sequence number of the last accepted probe or media message; both kinds share it, so a
     * message whose seq equals the last accepted value of either kind is ignored.
     */
    private Long udp_id = 0L;

    /**
     * play replaces '#' with the sender's address to form the media base URL.
     */
    private String DLAN_HTTP = "http://#:8200/MediaItems/";
    private Handler handler;
    private Context context;
    private int NowMsgType=0;
    private String raybox_ip = "";
    public UdpReceiveThread(Handler handler,Context context){
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        getUdpInfo();
    }

    /**
     * Nulls the field before closing so the receive loop's condition fails, and closing wakes a
     * blocked receive with an exception; a later call finds null and does nothing.
     */
    public void close(){
        MulticastSocket s = ms;
        ms=null;
        if (s != null) {
            s.close();
        }
    }

    private void getUdpInfo(){
        // receive truncates datagrams longer than 10240 bytes to fit the buffer.
        byte[] buf = new byte[10240];
        byte[] data=null;
        try {
            InetAddress groupAddress = InetAddress.getByName("224.0.0.1");
            ms = new MulticastSocket(socket_port);
            ms.joinGroup(groupAddress);


        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-1);
        }
        while (UserCacheBean.getUdpReceiveSwitch() && ms != null){
            try {
                dp = new DatagramPacket(buf, buf.length);
                if(ms!=null)
                {
                    ms.receive(dp);
                }
            } catch (Exception e) {
                System.out.println("Raybox tv UDP 接收关闭！");
                // Reached when close wakes the blocked receive or the socket fails; it reports -2
                // and returns without reaching the close call at the end.
                handler.sendEmptyMessage(-2);
                return;
            }

            InetAddress inetAddress = dp.getAddress();
            // A sender's address is listed while its datagram is handled and removed again at the
            // bottom of this block.
            if (inetAddress != null && dp.getLength() > 0 && !UserCacheBean.ipList.contains(inetAddress.toString()))
            {
                UserCacheBean.ipList.add(inetAddress.toString());
                this.ip =inetAddress.toString();

                // Only datagrams longer than the four-byte header are read as a header, and only
                // these update the box address used for the TCP reply.
                if (dp.getLength()>4)
                {
                    System.arraycopy(buf,0,msgTyByte,0,2);
                    System.arraycopy(buf,2,lengthByte,0,2);
                    msgTy=byteToInt(msgTyByte);
                    length=byteToInt(lengthByte);
                    NowMsgType=msgTy;
                    raybox_ip = inetAddress.getHostAddress();
                    UserCacheBean.setAp_IP(raybox_ip);
                }

                // Example: a 104-byte datagram declaring length 100 is complete at once. If it
                // declares 300, only its 100 payload bytes count, and later datagrams must supply
                // the other 200.
                if((msgTy==30||msgTy==34) && length>0)
                {
                    this.alllength=length;
                    data=new byte[length];
                    try {
                        // Throws when the declared length runs past the end of buf, and the
                        // datagram is then skipped.
                        System.arraycopy(buf,4,data,0,length);

                    } catch (Exception e) {
                        System.out.println(e.toString());
                        continue;
                    }

                    if (dp.getLength()-4==data.length)
                    {
                        data_all = true;
                        alllength=0;
                    }else {
                        data_all=false;
                        nowlength=dp.getLength()-4;
                    }
                }else if (data != null && this.nowlength + dp.getLength() <= this.alllength) {
                    System.arraycopy(buf,0,data,this.nowlength,dp.getLength());
                    this.nowlength+=dp.getLength();
                    if (this.nowlength==this.alllength)
                    {
                        data_all = true;
                        alllength=0;
                    }else {
                        data_all=false;
                    }
                }
                NowMsgType=0;
                // Acts only when the payload is complete and this pass's header type is 34. Code 0
                // lets the service start another receive thread, and AutoLogon runs only while not
                // logged in.
                if (data_all && this.msgTy == 34)
                {
                    handler.sendEmptyMessage(0);
                    findDevResponse(data);
                    if (!UserCacheBean.isLogin())
                    {
                        AutoLogon al =new AutoLogon();
                        al.tv_login();
                    }
                }
                this.msgTy=0;
                length=0;
                UserCacheBean.ipList.remove(this.ip);

            }
        }
        close();
    }

    /**
     * Answers only a probe that parses and carries a new seq. The TCP session that follows runs on
     * this thread, so no datagrams are received until it ends.
     */
    private void findDevResponse(byte[] data){
        boolean push = false;
        long rayboxid = 0L;
        try {
            RayboxConfig.RayboxProbeDevRequest info = RayboxConfig.RayboxProbeDevRequest.parseFrom(data);
            if (this.udp_id != info.getSeq()) {
                push=true;
                this.udp_id = info.getSeq();
                rayboxid = info.getRayboxID();
                UserCacheBean.setRayBoxID(rayboxid);
            }



        } catch (InvalidProtocolBufferException e) {
            push = false;
        }

        if (!push)
        {
            return;
        }

        byte[] devdata = getDevInfo(rayboxid);
        try {

            socket =new Socket(raybox_ip,socket_port);

            OutputStream outStream= socket.getOutputStream();

            // The frame holds the type bytes from offset 0, the length bytes from offset 2 and the
            // payload from offset 4.
            byte [] msgTyBytes= MD5Util.intToByte(34);
            byte [] lengthBytes=MD5Util.intToByte(devdata.length);
            byte [] alldata=new byte[4+devdata.length];
            for (int l=0;l<msgTyBytes.length;l++){
                alldata[l]=msgTyBytes[l];
            }
            for (int l=0;l<lengthBytes.length;l++){
                alldata[l+2]=lengthBytes[l];
            }
            for (int l=0;l<devdata.length;l++){
                alldata[l+4]=devdata[l];
            }
            outStream.write(alldata);
            while (true) {
                InputStream inStream = socket.getInputStream();
                byte[] buffer = new byte[4];
                byte[] tcpMsgTyByte = new byte[2];
                byte[] tcpLengthByte = new byte[2];
                inStream.read(buffer, 0, 4);
                System.arraycopy(buffer, 0, tcpMsgTyByte, 0, 2);
                System.arraycopy(buffer, 2, tcpLengthByte, 0, 2);
                int tcpMsgTy = byteToInt(tcpMsgTyByte);
                // Any frame type other than 30 posts value -100 to MainActivity's handler and ends
                // the session.
                if (tcpMsgTy != 30) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("value", -100);
                    msg.setData(bundle);
                    MainActivity.main_activity.mainHandler.sendMessage(msg);
                    break;
                }
                int tcplength = byteToInt(tcpLengthByte);
                byte[] buffer2 = new byte[tcplength];
                int len = 0;
                int offset = 0;
                int remain = tcplength;
                // read may return fewer bytes than asked, so this loops until tcplength bytes have
                // arrived; end of stream in mid-frame becomes an IOException handled below.
                while (remain > 0) {
                    len = inStream.read(buffer2, offset, remain);
                    if (len == -1) {
                        throw new IOException("raybox closed the connection mid-message");
                    }
                    offset = offset + len;
                    remain = tcplength - offset;
                }
                play(buffer2);
           }

        }catch(UnknownHostException e){
            e.printStackTrace();
            // Both failure kinds send -3 to the service handler, and the finally block closes the
            // socket.
            handler.sendEmptyMessage(-3);
            System.out.println("无法连接raybox Socket " + raybox_ip + ":" + socket_port);

        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-3);
            System.out.println("无法连接raybox Socket " + raybox_ip + ":" + socket_port);

        } finally {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Serializes a RayboxProbeDevResponse carrying the box id and this device's name, IP, MAC and
     * type from UserCacheBean, with the strings encoded as UTF-8.
     */
    private byte[] getDevInfo(Long rayboxid){
        RayboxConfig.DevInfo.Builder dev =  RayboxConfig.DevInfo.newBuilder();
        dev.setDevName(ByteString.copyFromUtf8(UserCacheBean.getDev_name()));
        dev.setDevIp(ByteString.copyFromUtf8(UserCacheBean.getDev_ip()));
        dev.setDevMac(ByteString.copyFromUtf8(UserCacheBean.getDev_mac()));
        dev.setDevType(UserCacheBean.getDev_type());

        RayboxConfig.RayboxProbeDevResponse.Builder Info =  RayboxConfig.RayboxProbeDevResponse.newBuilder();
        Info.setRayboxID(rayboxid);
        Info.setDev(dev);
        return Info.build().toByteArray();
    }

    /**
     * Handles one type-30 frame. A parse failure or a repeated seq resets the UDP reassembly
     * counters; otherwise, if this device's id is listed, it builds the playable file list and
     * opens the player.
     */
    private void play(byte [] data)
    {

        BroadcastMsg.DlnaUrlInfo info  = null;
        String s = bytesToHexString(data);
        l.i("tag", s);

        boolean push = false;
        try {
            info = BroadcastMsg.DlnaUrlInfo.parseFrom(data);
            if(this.udp_id != info.getSeq()){
                push=true;
                this.udp_id = info.getSeq();
            }
        }catch (InvalidProtocolBufferException e) {
            push = false;
        }
        if(push)
        {
            List<Long> devs = info.getLanMTsList();
            // A NumberFormatException here is not caught by any handler in this class, so it ends
            // the TCP session and the thread.
            Long dev = Long.parseLong(UserCacheBean.getDev_id());
            boolean show = false;
            for (long l : devs)
            {
                // l is primitive, so dev is unboxed and compared by value.
                if(dev == l)
                {
                    show=true;
                }
            }

            if(show)
            {
                List<BroadcastMsg.DlnaUrlInfo.DlnaFile> d = info.getFileListList();
                // InetAddress.toString puts a slash before the numeric address; substring(1) drops
                // it before the address replaces '#'.
                String DlanHttp = DLAN_HTTP.replace("#", this.ip.substring(1));
                List<String>  fileUrl = new ArrayList<String>();
                List<String>  fileName= new ArrayList<String>();
                List<Integer> fileType= new ArrayList<Integer>();

                SerializableList sm= new SerializableList();
                for (BroadcastMsg.DlnaUrlInfo.DlnaFile files: d)
                {
                    // Only file types 2 to 4 are kept; if none remain, nothing is opened.
                    if(files.getFileType()>=2 && files.getFileType() <=4) {
                        fileUrl.add(DlanHttp + files.getFileId());
                        fileName.add(files.getName().toStringUtf8());
                        fileType.add(files.getFileType());
                    }
                }
                if (fileUrl.size()>0)
                {
                    VideoPlayActiviy.playFinish();
                    sm.setUser(info.getOrgUserName().toStringUtf8());
                    sm.setFileName(fileName);
                    sm.setFileUrl(fileUrl);
                    sm.setFileType(fileType);
                    sm.setPlaymode(info.getPlayMode());
                    CreateVideoPlayActivity(sm);
                }

            }

        }else
        {
            this.alllength=0;
            this.nowlength=0;
            this.data_all=false;
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context is the service, not an activity.
     */
    public void CreateVideoPlayActivity(SerializableList sm){
        Intent intent_play = new Intent(TVApplication.getInstance().getApplicationContext(),VideoPlayActiviy.class);
        intent_play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("playlist",sm);
        intent_play.putExtras(bundle);
        context.startActivity(intent_play);
    }


    /**
     * Reads b[0] and b[1] as an unsigned big-endian 16-bit value; for example, {0x00, 0x22} gives
     * 34 and {0x01, 0x00} gives 256. A shorter or null array yields -1.
     */
    public static int byteToInt(byte[] b){
        int n = 0;
        try {
            for (int i = 0; i < 2; i++) {
                n <<= 8;
                int temp = b[i] & 0xff;
                n = n | temp;
            }
        }catch (Exception e)
        {
            n=-1;
        }
        return n;
    }

    /**
     * Writes two uppercase, zero-padded hex digits per byte; for example, {0x0A, 0xFF} gives
     * "0AFF".
     */
    public static final String bytesToHexString(byte[] bArray){
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

}
