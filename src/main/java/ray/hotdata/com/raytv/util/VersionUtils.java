/*
 * Checks the server for a newer app version and builds the upgrade prompt. getCloudInfo posts the
 * installed versionName and an app type taken from the cached orientation to the appversion
 * endpoint through mxHttpUtils, then copies the reply into static fields. notifyUpdata builds a
 * dialog only after that call has set isNote and only if the download URL can be opened. All state
 * is static and shared, so context must be set first (setContext or an earlier notifyUpdata), and
 * getCloudInfo must run before notifyUpdata or no dialog is built; both of these calls do network
 * I/O.
 */
package ray.hotdata.com.raytv.util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import ray.hotdata.com.raytv.activity.UpDataActivity;
import ray.hotdata.com.raytv.bean.UserCacheBean;

public class VersionUtils {
    public static Context context;
    /**
     * getCloudInfo sets this to true after it parses a full version reply, and building a dialog
     * sets it again; while it is false, notifyUpdata returns null.
     */
    private  static boolean isNote = false;
    static String lastVersion = "1.1";
    public static String currentVersion = "1.0.0";
    /**
     * True from the moment a dialog is built until the user declines an optional upgrade; callers
     * read it through isFlag.
     */
    static boolean flag = false;
    public static String apkUrl = "http://updates.example:8081/RCloud/raybox-debug.apk" ;
    /**
     * This value is computed once, when the class loads, so a later change to the base URL is not
     * picked up here.
     */
    private static final String cloudUrl = HttpUtil.getBaseUrl()+"appversion";
    public static String message = "";//更新内容
    public static String time = "";
    public static int necessity = 1;//必要性 1可以升级，2必须升级
    /**
     * 提示更新
     */
    public static AlertDialog.Builder notifyUpdata(final Context context) {
        VersionUtils.context = context;
        // The result is null when no version reply has been parsed, when the download URL cannot
        // be opened, or when building throws, so callers must null-check it before showing it.
        Builder mBuilder = null;
        if (!isNote) {
            return mBuilder;
        }
        if (!checkUrl(context)) {
            return mBuilder;
        }
        try {// 设置dialog标题。
            if (!isShouldBeUpdata(context)) {
                return mBuilder;
            }
            flag = true;
            mBuilder = new Builder(context);
            mBuilder.setCancelable(false);
            mBuilder.setTitle("请更新最新版本");
            mBuilder.setMessage("您当前的版本为："+getPackageInfo(context)+",最新版本为："+getLastVersion()+",为了您的更好的体验，建议您更新到最新版本，谢谢(　ﾟ∀ﾟ) ﾉ♡");
            mBuilder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    context.startActivity(new Intent().setClass(context, UpDataActivity.class));
                }
            });
            mBuilder.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining a mandatory upgrade ends the process; declining an optional one
                    // clears the flag.
                    if (isMustUpdata(context)) {
                        System.exit(0);
                    }
                    flag = false;
                }
            });
            // This message replaces the one set above, because the later setMessage call wins.
            if (isMustUpdata(context)) {
                mBuilder.setMessage("我们更新了重大版本，为了您的数据安全，请马上更新我们的最新版本。如果不更新您将无法继续使用，谢谢(　ﾟ∀ﾟ) ﾉ♡");
            }
            isNote = true;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mBuilder;
    }
    /**
     * 验证地址存在有效
     * @param context
     * @return
     */
    public static boolean checkUrl(final Context context) {
        boolean a = false;
        try{
            URL url = new URL(apkUrl);
            // Reachability is tested by opening a stream to apkUrl and closing it at once. Any
            // failure, including a malformed URL, posts a toast through the main looper, so it is
            // shown on the UI thread whichever thread calls this method.
            InputStream in = url.openStream();
            in.close();
            a = true;
        }catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,"检查更新失败，请检查您的网络",Toast.LENGTH_SHORT).show();
                }
            });
        }
        return a;
    }
    public static String getPackageInfo(Context context) {// 获得当前应用的版本信息
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the installed versionName, or null if the package lookup fails.
        return pi == null ? null : pi.versionName;
    }
    public static boolean isShouldBeUpdata(Context context) {
        return isNote;
    }
    public static boolean isMustUpdata(Context context) {
        if(necessity == 2){
            return true;
        }
        return false;
    }
    public static String getLastVersion(){
        return lastVersion;
    }
    public static boolean isFlag() {
        return flag;
    }
    public static void getCloudInfo(){
        try{
            HashMap<String,String> mapValue=new HashMap<String, String>();
            currentVersion = getPackageInfo(context);
            mapValue.put("version",getPackageInfo(context));
            // Orientation 1 sends app_type 3 and orientation 2 sends app_type 5; any other value
            // sends no app_type.
            if(UserCacheBean.getOrientation() == 1) {
                mapValue.put("app_type","3");
            }else if(UserCacheBean.getOrientation() == 2) {
                mapValue.put("app_type","5");
            }
            String recode = mxHttpUtils.getResult(mapValue,cloudUrl);
            // Replies shorter than 20 characters are treated as carrying no update information and
            // leave every field unchanged. This includes the empty string that mxHttpUtils returns
            // on error.
            if(recode.length() >= 20){//表示内容不为空
                JSONObject jsonObject = new JSONObject(recode);

                JSONObject joValue = jsonObject.getJSONObject("result");
                message = joValue.get("version_update_content").toString();
                time = joValue.get("version_time").toString();
                necessity = Integer.valueOf(joValue.get("version_necessity").toString());
                apkUrl = joValue.get("version_download_url").toString();
                if(!apkUrl.contains("http://") && !apkUrl.contains("https://")){
                    apkUrl = "http://"+apkUrl;
                }
                lastVersion = joValue.get("version_no").toString();
                // If a field is missing, an exception is thrown before this line, so isNote stays
                // false; fields assigned before the failing one keep their new values.
                isNote = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void setContext(Context context) {
        VersionUtils.context = context;
    }
}
