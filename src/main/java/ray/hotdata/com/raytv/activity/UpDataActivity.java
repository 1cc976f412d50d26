/*
 * Downloads the new APK over HTTP on a background thread into the public Downloads folder, then
 * hands the file to the package installer. onCreate shows a horizontal progress dialog that the
 * user cannot cancel and starts the download runnable. The runnable reports back only through the
 * handler, using one of three message codes. A progress message carries the percentage in arg1.
 * Completion dismisses the dialog and opens the installer, and any failure dismisses it, shows a
 * toast and finishes the activity.
 */
package ray.hotdata.com.raytv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ray.hotdata.com.raytv.util.VersionUtils;

/**
 * 下载新版本APK到下载目录，完成后打开安装程序
 */
public class UpDataActivity extends Activity {
    /**
     * Values of Message.what that the download thread sends to the handler.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERROR = 3;

    private final String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    /**
     * Each download overwrites the file left by an earlier one, since it always goes to this same
     * path.
     */
    private final String saveFileName = savePath + "/RayTVRelease.apk";
    private ProgressDialog progressDialog;

    /**
     * Created while the activity is built on the main thread, so its messages run there and may
     * touch the dialog. The download thread only posts to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    progressDialog.setProgress(msg.arg1);
                    break;
                case DOWN_OVER:
                    progressDialog.dismiss();
                    installApk();
                    break;
                case DOWN_ERROR:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "下载失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The download runs off the main thread because network calls block and are not allowed on
        // the UI thread.
        new Thread(downApk).start();
    }

    private Runnable downApk = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(VersionUtils.apkUrl).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                // A non-200 status is turned into an IOException, so it takes the same DOWN_ERROR
                // path as a network failure.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                // The length is -1 when the server sends none. In that case no progress is posted
                // and the bar stays at 0 until the download ends.
                int length = conn.getContentLength();
                new File(savePath).mkdirs();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(saveFileName);
                byte[] buf = new byte[8192];
                int count = 0;
                int numread;
                while ((numread = is.read(buf)) != -1) {
                    fos.write(buf, 0, numread);
                    count += numread;
                    if (length > 0) {
                        // The long multiply keeps count * 100 from overflowing int on files over
                        // about 21 MB. For example, 5,000,000 of 10,000,000 bytes gives 50.
                        handler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0).sendToTarget();
                    }
                }
                fos.close();
                is.close();
                // Sent only after both streams are closed, so the installer always reads a
                // complete file.
                handler.sendEmptyMessage(DOWN_OVER);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including an unwritable save path, shows the same network-failure
                // toast.
                handler.sendEmptyMessage(DOWN_ERROR);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type asks the system installer to open the APK.
        intent.setDataAndType(Uri.fromFile(new File(saveFileName)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The activity closes right after the handoff, whether or not the user goes on to install.
        finish();
    }
}
