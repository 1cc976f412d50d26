/*
 * Startup screen that reads the Wi-Fi identity of this device and its access point, clears caches,
 * starts the UDP receive service and then checks the cloud for a newer app version. onCreate picks
 * a layout and runs StartLoad on a worker thread. StartLoad and the getVersion runnable reach the
 * views only through mainHandler messages, whose "value" picks the UI state: -1 loading, positive
 * means the box was found, 0 or -2 retry after 5 s, and -3 shows the update dialog. Device and box
 * IDs are stored in UserCacheBean, and main_activity exposes the live instance statically. The
 * back key asks for confirmation before stopping the service and finishing.
 */
package ray.hotdata.com.raytv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ray.hotdata.com.raytv.R;
import ray.hotdata.com.raytv.bean.FileCachesBean;
import ray.hotdata.com.raytv.bean.RayBoxWifiInfo;
import ray.hotdata.com.raytv.bean.UserCacheBean;
import ray.hotdata.com.raytv.service.UdpReceiveService;
import ray.hotdata.com.raytv.util.AutoLogon;
import ray.hotdata.com.raytv.util.HttpUtil;
import ray.hotdata.com.raytv.util.VersionUtils;
import ray.hotdata.com.raytv.util.mxUtils;

/**
 * 主要流程：获取设备信息->查看服务器APP版本，更新版本->等待UDP推送
 *
 * */
public class MainActivity extends Activity {
    /**
     * dev_id and raybox_id hold decimal strings of MAC addresses read as hexadecimal numbers.
     * getDevInfo fills them.
     */
    private String dev_id = "";
    private String ap_mac = "";
    private String raybox_id = "";
    private String ap_ip = "";
    private boolean raybox_wifi = false;
    private TextView tv_sign = null;
    private ProgressBar pbar = null;
    private TextView tv_msg = null;
    /**
     * The single Timer is shared by every retry, so once cancelled it can't schedule again.
     */
    private Timer timer_login = new Timer();
    private TimerTask tt = null;

    Intent intent = null;
    private AlertDialog.Builder notifyUpdata = null;
    /**
     * The APK path under the public Downloads folder is deleted at the start of every StartLoad,
     * so an earlier download never stays behind.
     */
    private final String savePath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    private final String saveFileName =  savePath+"/RayTVRelease.apk";

    private static String cachepath = "";
    private TextView tv_version;
    private Context mContext;

    private RelativeLayout ret;
    private Animation animation;
    /**
     * Filled only by getRayboxWifi1, and only when the box's reply contains no "error".
     */
    private RayBoxWifiInfo raybox_wifi_bean = new RayBoxWifiInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        //获取屏幕方向
        AutoLogon.getOrientation();

        // Orientation 1 selects the landscape layout. Any other value uses the portrait layout,
        // whose root view ret gets the rotates animation; setFillAfter keeps the final transform
        // after the animation ends.
        if (UserCacheBean.getOrientation()== 1){
            setContentView(R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_main_portrait);
            ret = (RelativeLayout)findViewById(R.id.ret);
            animation = AnimationUtils.loadAnimation(this, R.anim.rotates);
            ret.setAnimation(animation);
            animation.setFillAfter(true);
        }
        System.out.println("update apk :" + saveFileName);
        // Assigned before the worker thread starts, because the getVersion runnable reads
        // main_activity.
        main_activity = this;
        tv_sign = (TextView)findViewById(R.id.tv_sign);
        pbar = (ProgressBar)findViewById(R.id.spin_kit);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        tv_version = (TextView)findViewById(R.id.version);
        intent = new Intent(MainActivity.this, UdpReceiveService.class);

        tv_version.setText("v"+VersionUtils.getPackageInfo(this));

        DoubleBounce wave=new DoubleBounce();
        pbar.setIndeterminateDrawable(wave);

        // Wi-Fi queries and file deletion run off the UI thread; their results come back only as
        // mainHandler messages.
        new Thread(){
            public void run() {
                StartLoad();
            }
        }.start();
    }

    private void StartLoad(){
        File ff = new File(saveFileName);
        if(ff.exists()){
            ff.delete();
        }

        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("value", -1);
        msg.setData(data);
        mainHandler.sendMessage(msg);

        // Posts -1 first so the loading text shows, then gathers device info and clears caches. It
        // then posts 1, because r is fixed at 1, so the handler always takes its found branch
        // here.
        getDevInfo();
        clearFileCache();
        int r = 1;
        Message msg1 = new Message();
        Bundle data1 = new Bundle();
        data1.putInt("value", r);
        msg1.setData(data1);
        mainHandler.sendMessage(msg1);
    }

    /**
     * 获取设备信息
     * 1）Device ID
     * 2）WIFI MAC信息
     * 3）连接的 Raybox BSSID
     *
     * */
    private void getDevInfo() {
        // getConnectionInfo supplies the BSSID and this device's MAC, and getDhcpInfo supplies the
        // gateway, which is stored as ap_ip.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ap_mac = wifiInfo.getBSSID();
        DhcpInfo di;
        di = wifiManager.getDhcpInfo();
        long gatewayIpL = di.gateway;
        ap_ip = HttpUtil.long2ip(gatewayIpL);
        UserCacheBean.setAp_IP(ap_ip);
        // With a null or empty BSSID the box ID keeps its previous value. Otherwise, for example,
        // "00:00:00:00:01:0a" becomes "00000000010a", which parses as hex to 266.
        if(ap_mac != null && !"".equals(ap_mac)){
            Long ap_id = Long.parseLong(ap_mac.replace(":",""), 16);
            raybox_id = String.valueOf(ap_id);
            UserCacheBean.setRayBoxID(ap_id);
        }
        String mac = wifiInfo.getMacAddress();
        // When no MAC is reported, a fixed fallback string is stored so that the parse below still
        // gets input.
        if (mac == null){
            UserCacheBean.setDev_mac("f6:5c:89:8a:34:00");
        } else {
            UserCacheBean.setDev_mac(wifiInfo.getMacAddress());
        }
        // dev_id is the MAC read as a hex number. A MAC that isn't hex with colons makes parseLong
        // throw NumberFormatException on the worker thread.
        UserCacheBean.setDev_id(String.valueOf(Long.parseLong(UserCacheBean.getDev_mac().replace(":",""), 16)));
        dev_id=UserCacheBean.getDev_id();
    }

    /**
     * 获取mac地址
     */
    public static String getLocalMacAddressFromIp() {
        String mac_s= "";
        try {
            byte[] mac;
            // A null IP from getLocalIpAddress, or any failure, is caught here, and the method
            // returns "".
            NetworkInterface ne=NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
            mac = ne.getHardwareAddress();
            mac_s= byte2hex(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac_s;
    }

    /**
     * 获取本机第一个非回环IP地址
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6. It returns null if there is none or if a SocketException occurs.
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                while(enumIpAddr.hasMoreElements()){
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress()){
                        return inetAddress.getHostAddress().toString();
                    }
                }

            }
        } catch (SocketException ex) {

        }
        return null;
    }

    public static String byte2hex(byte[] b)
    {
        // Each byte is masked to 0-255 and padded to two hex digits. For example, {0x0A,
        // (byte)0xFF} gives "0aff".
        StringBuffer hs = new StringBuffer(b.length);
        String stmp = "";
        int len = b.length;
        for (int n = 0; n < len; n++)
        {
            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1)
            {
                hs = hs.append("0").append(stmp);
            }
            else
            {
                hs = hs.append(stmp);
            }
        }
        return String.valueOf(hs);
    }

    /**
     * raybox wifi信息获取.
     */
    private void getRayboxWifi1(){
        // If the word "error" appears anywhere in the reply, no fields are set. A missing key
        // throws JSONException, which is caught, and any fields set before it keep their new
        // values.
        String url = "http://"+ap_ip+"/cgi-bin/wificonfig.lua?client=app";
        String result = mxUtils.HttpGetPsot(url);
        if(result != null){
            try {
                JSONObject obj = new JSONObject(result);
                if(result.indexOf("error") < 0){
                    raybox_wifi_bean.setWifi2G(obj.getString("wifi2G"));
                    raybox_wifi_bean.setWifi2G_ssid(obj.getString("wifi2G_ssid"));
                    raybox_wifi_bean.setWifi2G_psw(obj.getString("wifi2G_psw"));
                    raybox_wifi_bean.setWifi5G(obj.getString("wifi5G"));
                    raybox_wifi_bean.setWifi5G_ssid(obj.getString("wifi5G_ssid"));
                    raybox_wifi_bean.setWifi5G_psw(obj.getString("wifi5G_psw"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * raybox连接验证.Lua版(返回-1表示错误)
     */
    private int RayBoxHttpConnect1(){
        // The reply maps to -1 when it is null, is not JSON, or contains "error"; otherwise the
        // result is its "result" integer. Any value other than -1 marks the box as connected and
        // then fetches its MAC.
        String url = "http://"+ap_ip+"/cgi-bin/adminexists.lua?client=app";
        String result = mxUtils.HttpGetPsot(url);
        int ray1 = -1;
        if(result != null){
            try {
                JSONObject obj = new JSONObject(result);
                if(result.indexOf("error") < 0){
                    ray1 = obj.getInt("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(ray1 == -1){
            UserCacheBean.setConnectedRayBox(false);
        }else{
            UserCacheBean.setConnectedRayBox(true);
            String getMacUrl = "http://"+ap_ip+"/cgi-bin/get_mac.lua";
            String resultMac = mxUtils.HttpGetPsot(getMacUrl);
            if(resultMac != null && !"".equals(resultMac)){
                // Strips braces, the text "mac", spaces, "=" and quotes, so {mac =
                // "00:00:00:00:01:0a"} leaves 00:00:00:00:01:0a, which becomes box ID 266.
                String mac = resultMac.replace("{", "").replace("}","").replace("mac","").replace(" ","").replace("=","").replace("\"", "");
                ap_mac = mac;
                Long ap_id = Long.parseLong(ap_mac.replace(":",""), 16);
                raybox_id = String.valueOf(ap_id);
                UserCacheBean.setRayBoxID(ap_id);
            }
        }
        return ray1;
    }

    /**
     * 清理缓存文件
     */
    private void clearFileCache(){
        //清空缓存文件夹
        cleanExternalCache(this);
        FileCachesBean.clearFileCache();
    }

    /**
     * 清空缓存文件夹
     */
    public static void cleanExternalCache(Context context){
        // The external cache is cleaned only while external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 删除文件夹下的文件
     */
    private static void deleteFilesByDirectory(File directory){
        if (directory != null && directory.exists() && directory.isDirectory()){
            // Only the directory's direct children are deleted; File.delete fails without error on
            // a subdirectory that still holds files.
            for (File item:directory.listFiles()) {
                item.delete();
            }
        }
    }

    Runnable getVersion = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread because getCloudInfo may do network work. The dialog is only
            // built here; -3 tells the handler to show it on the UI thread.
            VersionUtils.setContext(main_activity);
            VersionUtils.getCloudInfo();
            if(VersionUtils.isShouldBeUpdata(main_activity)){
                notifyUpdata = VersionUtils.notifyUpdata(main_activity);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("value", -3);
                msg.setData(data);
                mainHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created during field setup on the main thread, so it handles messages on the main looper. A
     * message without "value" reads as 0 and takes the no-box branch.
     */
    public Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            int val = msg.getData().getInt("value");
            // Starts UdpReceiveService, stops any pending retry, and begins the version check.
            if(val > 0){
                tv_sign.setTextColor(Color.parseColor("#ab0000"));
                startService(intent);
                tv_msg.setText(R.string.waiting);
                // Cancelling the Timer makes it unusable, so a later schedule on timer_login would
                // throw IllegalStateException; no retry is scheduled once the box is found.
                if(tt != null){
                    tt.cancel();
                }
                timer_login.cancel();
                new Thread(getVersion).start();
            }
            else if(val == 0){
                tv_sign.setTextColor(Color.parseColor("#898989"));
                tv_msg.setText(R.string.noraybox);
                // Schedules StartLoad to run again after 5000 ms on the Timer thread.
                tt = new TimerTask() {
                    @Override
                    public void run() {
                        StartLoad();
                    }
                };
                timer_login.schedule(tt, 5000);
            }
            else if(val == -1){
                // Only the loading text changes; no retry is scheduled.
                tv_msg.setText(R.string.login);
            }
            else if(val == -2){
                tv_sign.setTextColor(Color.parseColor("#898989"));
                tv_msg.setText(R.string.error);
                tt = new TimerTask() {
                    @Override
                    public void run() {
                        StartLoad();
                    }
                };
                timer_login.schedule(tt, 5000);
            }
            else if(val == -3){
                // notifyUpdata is set before -3 is posted, so it is normally non-null here.
                if(notifyUpdata != null)notifyUpdata.show();
            }

        };
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    public static MainActivity main_activity = null;

    /**
     * The positive button stops the service, clears caches and closes the activity. Any other
     * button does nothing beyond the dialog closing.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    stopService(intent);
                    clearFileCache();
                    MainActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 关闭提醒事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The confirmation dialog is built again on every back key press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog isExit = new AlertDialog.Builder(MainActivity.this).create();
            isExit.setTitle("系统提示");
            isExit.setMessage("确定要退出吗");
            isExit.setButton("确定", listener);
            isExit.setButton2("取消", listener);
            isExit.show();
        }
        // Returns false for every key, and super.onKeyDown is not called.
        return false;
    }
}
