/*
 * Application subclass that stores itself for static access when the process starts and
 * initialises Bugly crash reporting.
 */
package ray.hotdata.com.raytv.bean;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import ray.hotdata.com.raytv.util.CrashHandler;

public class TVApplication extends Application{

    private static CrashHandler INSTANCE = new CrashHandler();

    private static TVApplication mAPP = null;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public void onCreate() {
        super.onCreate();
        mAPP = this;

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

    }


    /**
     * Returns null until onCreate has run.
     */
    public static TVApplication getInstance() {
        return mAPP;
    }
}
