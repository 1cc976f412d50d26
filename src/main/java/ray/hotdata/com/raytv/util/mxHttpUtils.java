/*
 * Posts a map of string pairs as a UTF-8 form to the given URL and returns the response text. Each
 * map entry becomes one form field, in the map's iteration order. The request is sent through
 * HttpUtil.questStringForPost1, and any exception makes the method return the empty string.
 */
package ray.hotdata.com.raytv.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class mxHttpUtils {
    public static String getResult(HashMap<String,String> mapValue,String URLs){
        String str = "";
        List<NameValuePair> listValue=new ArrayList<NameValuePair>();
        Iterator key = mapValue.keySet().iterator();
        while (key.hasNext()){
            String temp = (String) key.next();
            listValue.add(new BasicNameValuePair(temp,mapValue.get(temp)));
        }
        try {
            UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(listValue, HTTP.UTF_8);
            HttpPost httpPost = new HttpPost(URLs);
            httpPost.setEntity(reqEntity);
            str = HttpUtil.questStringForPost1(httpPost);

        }catch(Exception e){
            e.printStackTrace();
        }
        return str;
    }
}
