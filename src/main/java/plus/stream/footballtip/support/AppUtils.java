/*
 * Process-wide mutable state kept in static fields: stream and connection flags, cached server
 * URLs, screen metrics, hotline numbers and page links, prices, and many boolean flags. Each field
 * holds its Java default (0, false or null) until other code assigns it, so readers must cope with
 * unset values. showMessage sends notices through the inherited toast helper.
 */
package plus.stream.footballtip.support;

import org.json.JSONObject;

public class AppUtils extends UiUtils {
    public static int unreadInboxCount;
    public static boolean streamStopped, connectionLost;
    public static JSONObject streamStoppedData;
    /**
     * Navigator.hideSystemUi stamps uiChangeTime with System.currentTimeMillis, and showSystemUi
     * stamps uiShownTime the same way.
     */
    public static long uiChangeTime, uiShownTime;
    public static String cachedSocketUrl;
    public static String cachedBaseUrl;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Ascent and line height of the default text, which size the images inside chat lines.
     */
    public static int ascent, lineHeight;
    public static boolean networkConnected;
    public static String menuLeftHotline, setupHotline, feedbackHotline, iapHotline;
    public static String fanpageUrl, faqUrl, policyUrl;
    public static int bulletPrice, feePercent;
    public static boolean buyCoinEnabled, iapEnabled, statusSms, statusTopup, statusDateVip, statusNumberVip,
            policyEnabled, tipsEnabled, sendCoinEnabled, statusHotline, fanPageEnabled, faqEnabled, bannerEnabled,
            statusTaixiuNohu, taiXiuEnabled, statusTaixiuChat, showFree, drawerEnabled;
    public static boolean showSub, showSureWin, showSuperVip, showTipterOpenHis, mainPageEnabled, livePageEnabled,
            imageSendEnabled;

    /**
     * A short notice to the user (server messages, input errors).
     */
    public static void showMessage(android.content.Context context, String message) {
        showToast(context, message);
    }
}
