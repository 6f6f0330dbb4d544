/*
 * Holds the user-facing texts as static fields in either Chinese or English. The static
 * initializer fills the Chinese set so no field is null before getInstance runs, and getInstance
 * overwrites every field with the set matching the device locale.
 */
package yw.mz.game.b.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class StringTextUtil {

    public static String certificateWarning;
    public static String continueText;
    public static String cancel;
    public static String downloadStart;
    public static String close;
    public static String thisApp;
    public static String yes;
    public static String no;
    public static String confirm;
    public static String tiaoGuo;
    public static String downloading;


    static {
        setChineseStrings();
    }

    /**
     * Returns nothing; it only reassigns the shared fields, so calling it again after a locale
     * change switches all texts at once.
     */
    public static void getInstance(Context context) {
        if (isChineseLocale(context)) {
            setChineseStrings();
        } else {
            setEnglishStrings();
        }
    }

    private static void setChineseStrings() {
        certificateWarning = "该网站的证书可能存在异常，是否继续？";
        continueText = "继续";
        cancel = "取消";
        downloadStart = "开始下载";
        close = "关闭";
        thisApp = "此应用";
        yes = "是";
        no = "否";
        confirm = "确认";
        tiaoGuo = "跳过";
        downloading = "正在下载...";
    }

    private static void setEnglishStrings() {
        certificateWarning = "The certificate of the site may be has some problem. Are you going to continue?";
        continueText = "Continue";
        cancel = "Cancel";
        downloadStart = "download start";
        close = "Close";
        thisApp = "this app";
        yes = "yes";
        no = "no";
        confirm = "confirm";
        tiaoGuo = "skip";
        downloading = "downloading...";
    }

    // 无法确定地区时按中文处理
    private static boolean isChineseLocale(Context context) {
        boolean flag = true;
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                Configuration conf = res.getConfiguration();
                // Only a locale whose country differs from CN, ignoring case, selects English; for
                // example country TW gives English and cn gives Chinese.
                if (conf != null && conf.locale != null && !"CN".equalsIgnoreCase(conf.locale.getCountry())) {
                    flag = false;
                }
            }
        }

        return flag;
    }
}
