/*
 * Session and device state shared by the whole process, held in static fields behind static
 * accessors. The UDP service fills in the device name, IP, MAC and type, and the receive thread
 * stores the box address and id. clear resets the login and device fields but leaves activities,
 * u_nickName, UdpReceiveSwitch and ipList untouched.
 */
package ray.hotdata.com.raytv.bean;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UserCacheBean {

    /**
     * Public and mutable; nothing in this class adds to it or empties it.
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    private static String access_token = "";
    private static String dev_id = "";
    private static int loginNum = 0;
    private static String server_url = "";
    /**
     * Boxed, so the getter and setter pass null through unchanged.
     */
    private static Boolean connectedRayBox = false;
    private static String RayBoxMAC = "";
    private static Long RayBoxID = 0L;
    private static String Ap_IP = "";
    private static String u_nickName = "";
    /**
     * Starts true; the receive loop keeps running, and the service handler reacts, only while it
     * is true.
     */
    private static boolean UdpReceiveSwitch = true;
    /**
     * Starts at 1, and clear restores 1 rather than 0.
     */
    private static int Orientation = 1;
    private static String dev_mac = "";
    private static String dev_ip = "";
    private static String dev_name = "";
    /**
     * Set to 5 by UdpReceiveService and sent as the device type in probe replies.
     */
    private static int dev_type = 0;
    private static boolean login = false;
    /**
     * Holds the sender addresses, in InetAddress.toString form, of datagrams the receive thread is
     * handling right now; a repeat from the same sender is skipped while its address is listed.
     */
    public static ArrayList<String> ipList = new ArrayList<String>();

    public static void clear()
    {
        Orientation = 1;
        access_token = "";
        dev_id = ""; //设备ID
        loginNum = 0; //登陆次数
        server_url = "";
        connectedRayBox = false;
        RayBoxMAC = "";
        RayBoxID = 0L;
        Ap_IP = "";
        dev_mac = "";
        dev_ip = "";
        dev_name = "";
        dev_type = 0;
        login = false;
    }

    public static int getOrientation() {
        return Orientation;
    }
    public static void setOrientation(int orientation) {
        Orientation = orientation;
    }
    public static boolean isLogin() {
        return login;
    }
    public static void setLogin(boolean login) {
        UserCacheBean.login = login;
    }
    public static String getDev_ip() {
        return dev_ip;
    }
    public static void setDev_ip(String dev_ip) {
        UserCacheBean.dev_ip = dev_ip;
    }
    public static String getDev_name() {
        return dev_name;
    }
    public static void setDev_name(String dev_name) {
        UserCacheBean.dev_name = dev_name;
    }

    public static int getDev_type() {
        return dev_type;
    }
    public static void setDev_type(int dev_type) {
        UserCacheBean.dev_type = dev_type;
    }
    public static boolean getUdpReceiveSwitch() {
        return UdpReceiveSwitch;
    }
    public static void setUdpReceiveSwitch(boolean udpReceiveSwitch) {
        UdpReceiveSwitch = udpReceiveSwitch;
    }

    public static String getDev_mac() {
        return dev_mac;
    }
    public static void setDev_mac(String dev_mac) {
        UserCacheBean.dev_mac = dev_mac;
    }

    public static String getAp_IP() {
        return Ap_IP;
    }
    public static String getU_nickName() {
        return u_nickName;
    }
    public static void setU_nickName(String u_nickName) {
        UserCacheBean.u_nickName = u_nickName;
    }
    /**
     * Set by the receive thread to the sender of each datagram long enough to carry a header.
     */
    public static void setAp_IP(String ap_IP) {
        Ap_IP = ap_IP;
    }
    public static String getRayBoxMAC() {
        return RayBoxMAC;
    }
    public static void setRayBoxMAC(String rayBoxMAC) {
        RayBoxMAC = rayBoxMAC;
    }
    public static Long getRayBoxID() {
        return RayBoxID;
    }
    /**
     * Written by the receive thread from the box id of each new probe.
     */
    public static void setRayBoxID(Long rayBoxID) {
        RayBoxID = rayBoxID;
    }
    public static Boolean getConnectedRayBox() {
        return connectedRayBox;
    }
    public static void setConnectedRayBox(Boolean connectedRayBox) {
        UserCacheBean.connectedRayBox = connectedRayBox;
    }


    public static String getServer_url() {
        return server_url;
    }

    public static void setServer_url(String server_url) {
        UserCacheBean.server_url = server_url;
    }

    public static int getLoginNum() {
        return loginNum;
    }

    /**
     * Grows without a bound; clearLoginNum or clear return it to 0.
     */
    public static void addLoginNum()
    {
        UserCacheBean.loginNum++;
    }

    public static void clearLoginNum()
    {
        UserCacheBean.loginNum = 0;
    }

    public static void setLoginNum(int loginNum) {
        UserCacheBean.loginNum = loginNum;
    }

    public static String getDev_id() {
        return dev_id;
    }

    /**
     * Must hold text that parses as a long before a media message arrives, because play converts
     * it with Long.parseLong.
     */
    public static void setDev_id(String dev_id) {
          UserCacheBean.dev_id = dev_id;
    }

    public static String getAccess_token() {
        return access_token;
    }

    public static void setAccess_token(String access_token) {
        UserCacheBean.access_token = access_token;
    }
}
