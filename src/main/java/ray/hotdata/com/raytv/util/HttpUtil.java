/*
 * Network helpers for the cloud server. getBaseUrl resolves the server's base URL from a bundled
 * properties file and caches it in UserCacheBean. questStringForPost1 runs an Apache HttpPost
 * through HttpURLConnection. long2ip formats an integer IPv4 address.
 */
package ray.hotdata.com.raytv.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;

import ray.hotdata.com.raytv.activity.VideoPlayActiviy;
import ray.hotdata.com.raytv.bean.UserCacheBean;

public class HttpUtil {
    private static final int TIMEOUT = 5000;

    /**
     * 云服务器地址，以/结尾；首次读取 /assets/config.properties 的 server_url
     */
    public static String getBaseUrl() {
        // The file is read only while the cached URL is empty. If server_url is absent, the empty
        // default is stored and the file is read again on the next call. A missing file or load
        // failure leaves the cache unchanged.
        if ("".equals(UserCacheBean.getServer_url())) {
            try (InputStream in = HttpUtil.class.getResourceAsStream("/assets/config.properties")) {
                Properties properties = new Properties();
                properties.load(in);
                UserCacheBean.setServer_url(properties.getProperty("server_url", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return UserCacheBean.getServer_url();
    }

    public static HttpPost getHttpPost(String url) {
        return new HttpPost(url);
    }

    /**
     * 发送POST请求，返回内容；失败时返回含"异常"的文字
     */
    public static String questStringForPost1(HttpPost httpPost) {
        HttpURLConnection conn = null;
        try {
            // Only the request's URI, headers and entity are used. The request itself is sent by
            // HttpURLConnection, not by an Apache client.
            conn = (HttpURLConnection) httpPost.getURI().toURL().openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            for (Header header : httpPost.getAllHeaders()) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity entity = httpPost.getEntity();
            if (entity != null) {
                conn.setDoOutput(true);
                // The entity's type is set after the copied headers, so it replaces any
                // Content-Type header that the request carried.
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                try (OutputStream out = conn.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            // Callers get error text instead of null or an exception, so a failure can be told
            // apart only by the content of the returned string.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "请求异常：HTTP " + conn.getResponseCode();
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(VideoPlayActiviy.readInputStream(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "网络异常：" + e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * DhcpInfo中的地址（低字节在前）转为点分形式
     */
    public static String long2ip(long ip) {
        // Bytes are taken lowest first. For example, 0x0100007F gives 127.0.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
