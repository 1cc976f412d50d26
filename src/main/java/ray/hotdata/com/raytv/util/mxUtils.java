/*
 * Fetches a URL with a plain GET and returns the body as UTF-8 text. It returns null on any
 * non-200 status or any exception.
 */
package ray.hotdata.com.raytv.util;

import java.net.HttpURLConnection;
import java.net.URL;

import ray.hotdata.com.raytv.activity.VideoPlayActiviy;

public class mxUtils {
    /**
     * GET请求，返回内容，失败返回null
     */
    public static String HttpGetPsot(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 3 seconds, so an unreachable server ends
            // in null instead of blocking the caller.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(VideoPlayActiviy.readInputStream(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null return.
                conn.disconnect();
            }
        }
    }
}
