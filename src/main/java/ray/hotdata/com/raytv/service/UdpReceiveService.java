/*
 * Android service that owns the UDP receive thread. onStartCommand turns on the shared receive
 * switch, starts a UdpReceiveThread and records this device's name, Wi-Fi IP, MAC and type for the
 * thread's probe replies. The thread reports back through handler, and onDestroy turns the switch
 * off and closes the thread's socket.
 */
package ray.hotdata.com.raytv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.Socket;

import ray.hotdata.com.raytv.bean.UserCacheBean;

public class UdpReceiveService extends Service {

    /**
     * Static so the handler can reach the service; it stays null until the first onStartCommand.
     */
    private static Context context = null;
    private DatagramPacket dp;
    private Socket socket = null;						//TCP套接字
    private MulticastSocket ms = null;				//UDP套接字

    private  String dev_id ="";

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!UserCacheBean.getUdpReceiveSwitch()) {
                return;
            }
            // Codes -1, -2 and -3 each show a toast and other negative codes do nothing; any other
            // code, such as the 0 the thread sends after a probe, starts another receive thread
            // while a context is set.
            if (msg.what < 0 || context == null) {
                if (msg.what == -2){
                    Toast.makeText(context,"连接异常",Toast.LENGTH_SHORT).show();
                }else
                if(msg.what == -1)
                {
                    Toast.makeText(context,"连接失败",Toast.LENGTH_SHORT).show();
                }else if(msg.what == -3)
                {
                    Toast.makeText(context,"连接出错",Toast.LENGTH_SHORT).show();
                }
            }else {
                new UdpReceiveThread(handler,context).start();
            }


        }
    };

    private UdpReceiveThread udpReceiveThread = null;

    public void setUdpReceiveSwitch(boolean s)
    {
        UserCacheBean.setUdpReceiveSwitch(s);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        UserCacheBean.setUdpReceiveSwitch(true);

        this.dev_id = UserCacheBean.getDev_id();

        udpReceiveThread =new UdpReceiveThread(handler,context);
        udpReceiveThread.start();

        UserCacheBean.setDev_name(Build.MODEL); //名字
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        UserCacheBean.setDev_ip(intToIp(info.getIpAddress()));
        UserCacheBean.setDev_mac(info.getMacAddress());
        UserCacheBean.setDev_type(5);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The switch goes off before the socket closes, so the -2 sent when the blocked receive is
        // woken reaches a handler that now ignores it.
        UserCacheBean.setUdpReceiveSwitch(false);
        udpReceiveThread.close();
        super.onDestroy();
    }

    /**
     * WifiInfo gives the address with its first octet in the low byte; for example, 0x0100A8C0
     * becomes 192.168.0.1.
     */
    private String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }
}
