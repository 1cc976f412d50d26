/*
 * Logs the TV box in to the server and reads the screen orientation from a bundled properties
 * file. tv_login builds a UTF-8 form from the box and device identifiers held in UserCacheBean
 * plus Android Build fields, posts it to the base URL's loginapp endpoint through HttpUtil, and
 * turns the JSON reply into an int code. getOrientation loads /assets/config.properties, stores
 * its Orientation value in UserCacheBean and also returns it.
 */
package ray.hotdata.com.raytv.util;

import android.os.Build;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import ray.hotdata.com.raytv.bean.UserCacheBean;

public class AutoLogon {
    private int family_user_count = 0;
    private String message = "";
    /**
     * 电视登录
     *
     */
    public int tv_login() {
        // The method returns the server's "result" value when the reply parses, or -2 when the
        // reply contains the marker text or any step of building, sending or parsing throws.
        int result = 0;
        List<NameValuePair> valuePair = new ArrayList<>();
        valuePair.add(new BasicNameValuePair("type", "tv-login"));			//接口类型
        valuePair.add(new BasicNameValuePair("rayboxid", String.valueOf(UserCacheBean.getRayBoxID())));	//盒子ID
        valuePair.add(new BasicNameValuePair("dev_id", UserCacheBean.getDev_id()));	//设备ID
        valuePair.add(new BasicNameValuePair("dev_mac", UserCacheBean.getDev_mac()));	//盒子MAC地址
        valuePair.add(new BasicNameValuePair("dev_sysversion", Build.VERSION.SDK));
        valuePair.add(new BasicNameValuePair("dev_manufacturer", Build.MANUFACTURER));
        valuePair.add(new BasicNameValuePair("dev_model", Build.MODEL));
        try {
            UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(valuePair, HTTP.UTF_8);
            String url=HttpUtil.getBaseUrl()+"loginapp";
            HttpPost httpPost = HttpUtil.getHttpPost(url);
            httpPost.setEntity(reqEntity);
            String recode = HttpUtil.questStringForPost1(httpPost);
            // A reply containing "异常" counts as a failure and is never passed to the JSON parser.
            if(recode.indexOf("异常")>=0){
                result=-2;
                return result;
            }
            JSONObject jsonObject = new JSONObject(recode);
            result=jsonObject.getInt("result");
            // The login flag is set for any parseable reply with an int "result", whatever that
            // value is, so callers must check the returned code and not only the flag.
            UserCacheBean.setLogin(true);
        }catch (Exception e){
            result=-2;
            e.printStackTrace();
        }
        return result;
    }
    public static void main(String[] args) {
        Date d = new Date();
        String pwd = MD5Util.getMd5("wyj");
        System.out.println("=="+d.getTime());
    }
    public static int getOrientation() {
        // The result stays 1 when the file, the key or the number is missing or cannot be parsed,
        // and in that case UserCacheBean is not updated.
        int Orientation = 1;
        InputStream inPut = null;
        try{
            Properties properties = new Properties();
            // The file is looked up as a classpath resource, so it must be packaged at
            // /assets/config.properties on that path.
            inPut = HttpUtil.class.getResourceAsStream("/assets/config.properties");
            properties.load(inPut);
            inPut.close();
            String Orientation_str = properties.getProperty("Orientation");
            UserCacheBean.setOrientation(Integer.parseInt(Orientation_str));
            Orientation = Integer.parseInt(Orientation_str);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  Orientation;
    }
}
