/*
 * Mutable holder for two parallel groups of three strings, one group named for 2G and one for 5G,
 * each field with a plain getter and setter.
 */
package ray.hotdata.com.raytv.bean;

public class RayBoxWifiInfo {


    /**
     * Fields start non-null, but the setters store whatever is passed, including null.
     */
    private String wifi2G="";
    private String wifi2G_ssid="";
    private String wifi2G_psw="";
    /**
     * The 5G group mirrors the 2G group field for field.
     */
    private String wifi5G="";
    private String wifi5G_ssid="";
    private String wifi5G_psw="";



    public String getWifi2G() {
        return wifi2G;
    }

    public void setWifi2G(String wifi2G) {
        this.wifi2G = wifi2G;
    }

    public String getWifi2G_ssid() {
        return wifi2G_ssid;
    }

    public void setWifi2G_ssid(String wifi2G_ssid) {
        this.wifi2G_ssid = wifi2G_ssid;
    }

    public String getWifi2G_psw() {
        return wifi2G_psw;
    }

    public void setWifi2G_psw(String wifi2G_psw) {
        this.wifi2G_psw = wifi2G_psw;
    }

    public String getWifi5G() {
        return wifi5G;
    }

    public void setWifi5G(String wifi5G) {
        this.wifi5G = wifi5G;
    }

    public String getWifi5G_ssid() {
        return wifi5G_ssid;
    }

    public void setWifi5G_ssid(String wifi5G_ssid) {
        this.wifi5G_ssid = wifi5G_ssid;
    }

    public String getWifi5G_psw() {
        return wifi5G_psw;
    }

    public void setWifi5G_psw(String wifi5G_psw) {
        this.wifi5G_psw = wifi5G_psw;
    }
}
