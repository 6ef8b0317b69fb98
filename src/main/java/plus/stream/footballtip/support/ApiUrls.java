/*
 * Builds the full request URLs for the app's football, member and incoming endpoints by appending
 * a path and query string to one base URL. Every builder goes through getBaseUrl, which picks the
 * base on first use from BuildFlags.debug and keeps it in AppUtils.cachedBaseUrl. getSocketUrl
 * does the same for the socket address in AppUtils.cachedSocketUrl. Arguments are concatenated
 * exactly as given, with no encoding, so callers must pass values that are already valid in a
 * query string.
 */
package plus.stream.footballtip.support;

import com.app.config.BuildFlags;
import plus.stream.footballtip.util.TextFormatter;

public class ApiUrls {
    public static String getPredictMatchUrl() {
        return getBaseUrl() + "football/predictMatch";
    }

    public static String getPredictRankingUrl(String type) {
        return getBaseUrl() + "football/predictRanking?type=" + type;
    }

    /**
     * The paging index p and a fixed version=2 go into the query. For userId "42" and p 2 the
     * result ends in historybuytip?userid=42&p=2&version=2.
     */
    public static String getHistoryBuyTipUrl(String userId, int p) {
        return getBaseUrl() + "football/historybuytip?userid=" + userId + "&p=" + p + "&version=2";
    }

    public static String getUpdateSettingUrl(String accessToken, int receiveLive, int receiveLiveMatch, int receivePublicChat) {
        return getBaseUrl() + "member/updatesetting"
                + "?access_token=" + accessToken
                + "&receive_live=" + receiveLive
                + "&receive_live_match=" + receiveLiveMatch
                + "&receive_public_chat=" + receivePublicChat;
    }

    public static String getPredictMatchListUrl(String clientTime, String accessToken) {
        return getBaseUrl() + "football/predictMatchList"
                + "?clientTime=" + clientTime
                + "&accessToken=" + accessToken;
    }

    public static String getPredictMatchDetailUrl(String clientTime, String matchId, String userId) {
        return getBaseUrl() + "football/predictMatchDetail"
                + "?clientTime=" + clientTime
                + "&matchId=" + matchId
                + "&userId=" + userId;
    }

    /**
     * The query order is userId, dateFrom, dateTo, publisherId. This differs from the parameter
     * order, which starts with publisherId.
     */
    public static String getPredictHistoryUrl(String publisherId, String dateFrom, String dateTo, String userId) {
        return getBaseUrl() + "football/predictHistory?"
                + "userId=" + userId
                + "&dateFrom=" + dateFrom
                + "&dateTo=" + dateTo
                + "&publisherId=" + publisherId;

    }

    public static String getUpdateProfileUrl(String accessToken, String displayName, String gender, String birthday, String email) {
        return getBaseUrl() + "incoming/updateprofile"
                + "?access_token=" + accessToken
                + "&displayname=" + displayName
                + "&gender=" + gender
                + "&birthday=" + birthday
                + "&email=" + email;
    }

    public static String getPredictListUserByMatchUrl(String matchId, boolean home, String userId) {
        // A true home maps to teamName=home and a false one to teamName=away, so only these two
        // values are ever sent.
        String teamName = home ? "home" : "away";
        return getBaseUrl() + "football/predictListUserByMatch"
                + "?matchId=" + matchId
                + "&teamName=" + teamName
                + "&userId=" + userId;
    }

    public static String getSocketUrl() {
        // The address is picked lazily from BuildFlags on the first call and cached in the shared
        // AppUtils field. Any non-blank value already stored there wins over the build flag.
        if (TextFormatter.isBlank(AppUtils.cachedSocketUrl)) {
            AppUtils.cachedSocketUrl = BuildFlags.debug.booleanValue() ? "wss://dev.socket.example:8445/one2many" : "wss://socket.example:8443/one2many";
        }
        return AppUtils.cachedSocketUrl;
    }

    public static String getUploadAvatarUrl(String accessToken) {
        return getBaseUrl() + "incoming/uploadmedia"
                + "?access_token=" + accessToken
                + "&type=avatar";
    }

    /**
     * fbId is sent as userid and the device token as token. os is fixed to android.
     */
    public static String getRegisterNotifyTokenUrl(String fbId, String deviceToken) {
        return getBaseUrl() + "member/registernotifytoken"
                + "?userid=" + fbId
                + "&os=android"
                + "&token=" + deviceToken;
    }

    public static String getInsertFeedbackUrl(String accessToken, String content, String email) {
        return getBaseUrl() + "incoming/insertFeedback"
                + "?access_token=" + accessToken
                + "&content=" + content
                + "&email=" + email;
    }

    /**
     * The version comes from UiUtils.getVersionName, which returns a fixed string. Platform and
     * package name are constants.
     */
    public static String getInitHomePageUrl() {
        return getBaseUrl() + "incoming/inithomepage"
                + "?version=" + UiUtils.getVersionName()
                + "&platform=android"
                + "&package_name=com.soccer.gfb";
    }

    public static String getUploadCoverUrl(String accessToken) {
        return getBaseUrl() + "incoming/uploadmedia"
                + "?access_token=" + accessToken
                + "&type=cover";
    }

    public static String getUpdatePhoneNumberUrl(String accessToken, String msisdn) {
        return getBaseUrl() + "member/updatePhoneNumber"
                + "?access_token=" + accessToken
                + "&phone=" + msisdn;
    }

    /**
     * predictId is sent as the type parameter and fbId as the action parameter, followed by
     * version=2.
     */
    public static String getBuyTipsUrl(String predictId, String accessToken, String fbId) {
        return getBaseUrl() + "football/buytips"
                + "?type=" + predictId
                + "&access_token=" + accessToken
                + "&action=" + fbId
                + "&version=2";
    }

    /**
     * Takes no argument and returns a URL that ends with an empty access_token= value.
     */
    public static String getInboxUrl() {
        return getBaseUrl() + "member/getinbox?access_token=";
    }

    public static String getBuyTipSubUrl(String accessToken) {
        return getBaseUrl() + "football/buytipsub?access_token=" + accessToken;
    }

    public static String getInboxDetailUrl(String accessToken, String id) {
        return getBaseUrl() + "member/getinboxdetail?access_token=" + accessToken + "&id=" + id;
    }

    public static String getTipsFreeUrl() {
        return getBaseUrl() + "football/tipsfree";
    }

    public static String getCheckLogBuyTipUrl(String userid) {
        return getBaseUrl() + "football/checklogbuytip?userid=" + userid;
    }

    /**
     * The base ends in a slash, so each builder appends its path without a leading one. A blank
     * stored value, per TextFormatter.isBlank, means unset. In that case the debug or production
     * host is chosen from BuildFlags.debug and stored in AppUtils.cachedBaseUrl, and every later
     * call reuses the stored value.
     */
    private static String getBaseUrl() {
        if (TextFormatter.isBlank(AppUtils.cachedBaseUrl)) {
            AppUtils.cachedBaseUrl = BuildFlags.debug.booleanValue() ? "http://dev.api.example:8028/" : "http://api.example/";
        }
        return AppUtils.cachedBaseUrl;
    }
}
