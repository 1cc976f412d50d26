package ray.hotdata.com.raytv.util;

/**
 * 崩溃处理；崩溃上报由Bugly（TVApplication）完成
 */
public class CrashHandler {
}
