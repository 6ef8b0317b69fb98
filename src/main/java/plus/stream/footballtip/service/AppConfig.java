/*
 * Holds the server configuration in one static JSON object and copies parts of it into static
 * fields of AppUtils. fetchConfig fills the object from the network once and afterwards hands the
 * cached copy to callers. loadConfig instead stores a supplied response and runs the flag parsers,
 * which turn "1"/"0" strings into booleans. The URL and hotline getters read the object lazily and
 * cache the result in AppUtils, so a lookup happens only while that field is blank or null.
 */
package plus.stream.footballtip.service;

import android.app.Activity;

import org.json.JSONObject;

import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.service.listener.ActivityCallbacks;
import plus.stream.footballtip.services.TimeSync;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.TextFormatter;

public class AppConfig {

    /**
     * Shared by every method here. fetchConfig keeps the whole response, while loadConfig keeps
     * only that response's data child.
     */
    private static JSONObject config;

    /**
     * Slot 0 is menu_left, 1 is setup, 2 is feedback and 3 is iap. The value, or the fallback
     * number when the key is absent, is cached in the matching AppUtils field. Null is returned
     * when config is null, when the slot is outside 0 to 3, or when a lookup throws, as when there
     * is no hotline object and optString runs on null.
     */
    private static String getHotlineNumber(int position) {
        try {
            if (config != null) {
                JSONObject hotline = config.getJSONObject("data").optJSONObject("hotline");
                switch (position) {
                    case 0:
                        AppUtils.menuLeftHotline = hotline.optString("menu_left", "5550100");
                        return AppUtils.menuLeftHotline;
                    case 1:
                        AppUtils.setupHotline = hotline.optString("setup", "5550100");
                        return AppUtils.setupHotline;
                    case 2:
                        AppUtils.feedbackHotline = hotline.optString("feedback", "5550100");
                        return AppUtils.feedbackHotline;
                    case 3:
                        AppUtils.iapHotline = hotline.optString("iap", "5550100");
                        return AppUtils.iapHotline;
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    public static JSONObject getConfig() {
        return config;
    }

    public static void loadConfig(JSONObject config) {
        try {
            // Because only the data child is stored, both flag parsers, which start at
            // config.data, read the argument's data.data.
            AppConfig.config = config.getJSONObject("data");
            JSONObject data = AppConfig.config.getJSONObject("data");
            TimeSync.getInstance().updateFromJson(AppConfig.config);
            // feature flags
            parseStatusFlags();
            onConfigLoaded();
            parseDisplayFlags();
            AppUtils.bulletPrice = data.optInt("chat_bullet_price", 10);
            // A missing transfer_gold or fee throws here and leaves feePercent unchanged, but the
            // steps above stay applied. A throw at any earlier step skips all later ones.
            AppUtils.feePercent = data.getJSONObject("transfer_gold").getInt("fee");
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Answers from the cache when one exists. Otherwise it makes one network request, or reports
     * failure at once when loadFromNetwork is false. Exceptions from the callbacks are printed,
     * not rethrown. This path sets no AppUtils flags.
     */
    public static void fetchConfig(final ActivityCallbacks callbacks, boolean loadFromNetwork) {
        if (config == null) {
            if (!loadFromNetwork) {
                if (callbacks != null) {
                    try {
                        callbacks.onConfigFailure();
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
                return;
            }
            new Request.RequestBuilder(callbacks instanceof Activity ? (Activity) callbacks : null, new Request.ResponseCallback2() {
                @Override
                public void onResponse(String result, final int errorcode) {
                    try {
                        // Once set, the parsed response is cached, so later calls take the cached
                        // branch.
                        config = new JSONObject(result);
                        TimeSync.getInstance().updateFromJson(config);
                        if (callbacks != null) {
                            callbacks.onConfigLoaded(config);
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                        // Failure is reported only if parsing left config null. If parsing
                        // succeeded and onConfigLoaded threw, the cache stands and no failure is
                        // sent.
                        if (config == null) {
                            onFailure();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        if (callbacks != null) {
                            callbacks.onConfigFailure();
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            }).build().execute(AppUtils.getInitHomePageUrl());
        } else {
            if (callbacks != null)
                try {
                    callbacks.onConfigLoaded(config);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
        }
    }

    /**
     * Reads data.fanpage only while the cached field is blank, so the first non-blank value
     * sticks. A null config is swallowed without printing.
     */
    public static String getFanpage() {
        if (TextFormatter.isBlank(AppUtils.fanpageUrl)) {
            try {
                AppUtils.fanpageUrl = config.optJSONObject("data").optString("fanpage", "");
            } catch (Exception ignore) {
            }
        }
        // Prefixing "" means the result is never null. A field that is still null becomes the text
        // null.
        return "" + AppUtils.fanpageUrl;
    }

    public static String getFaq() {
        if (TextFormatter.isBlank(AppUtils.faqUrl)) {
            try {
                AppUtils.faqUrl = config.optJSONObject("data").optString("faq", "");
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return "" + AppUtils.faqUrl;
    }

    public static String getPolicy() {
        if (TextFormatter.isBlank(AppUtils.policyUrl)) {
            try {
                AppUtils.policyUrl = config.optJSONObject("data").optString("policy", "");
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return "" + AppUtils.policyUrl;
    }

    /**
     * Reads config through getHotlineNumber only while the field is null, and that call fills the
     * field. A failed read returns null and is tried again on the next call.
     */
    public static String getSetupHotline() {
        return AppUtils.setupHotline == null ? getHotlineNumber(1) : AppUtils.setupHotline;
    }

    public static String getFeedbackHotline() {
        return AppUtils.feedbackHotline == null ? getHotlineNumber(2) : AppUtils.feedbackHotline;
    }

    /**
     * A flag is true only for the exact string "1". Missing keys default to "0", except the last
     * three, which default to "1" and so stay on when omitted. If config or config_by_version is
     * absent, the first line throws and every flag keeps its previous value.
     */
    public static void parseStatusFlags() {
        try {
            JSONObject data = config.getJSONObject("data").getJSONObject("config_by_version");
            AppUtils.buyCoinEnabled = "1".equals(data.optString("status_config_card", "0"));
            AppUtils.iapEnabled = "1".equals(data.optString("status_config_iap", "0"));
            AppUtils.statusSms = "1".equals(data.optString("status_config_sms", "0"));
            AppUtils.statusTopup = "1".equals(data.optString("status_config_topup", "0"));
            AppUtils.statusDateVip = "1".equals(data.optString("status_config_datevip", "0"));
            AppUtils.statusNumberVip = "1".equals(data.optString("status_config_numbervip", "0"));
            AppUtils.policyEnabled = "1".equals(data.optString("status_config_quydinhchung", "0"));
            AppUtils.tipsEnabled = "1".equals(data.optString("status_config_fb_tips", "0"));
            AppUtils.sendCoinEnabled = "1".equals(data.optString("status_config_transfergold", "0"));
            AppUtils.statusHotline = "1".equals(data.optString("status_config_hotline", "0"));
            AppUtils.fanPageEnabled = "1".equals(data.optString("status_config_fanpage", "0"));
            AppUtils.faqEnabled = "1".equals(data.optString("status_config_faq", "0"));
            AppUtils.bannerEnabled = "1".equals(data.optString("status_show_banner", "0"));
            AppUtils.statusTaixiuNohu = "1".equals(data.optString("status_config_taixiu_nohu", "0"));
            AppUtils.taiXiuEnabled = "1".equals(data.optString("status_config_taixiu", "0"));
            AppUtils.statusTaixiuChat = "1".equals(data.optString("status_config_taixiu_chat", "1"));
            AppUtils.showFree = "1".equals(data.optString("status_config_tip_free_all", "1"));
            AppUtils.drawerEnabled = "1".equals(data.optString("status_config_menuleft", "1"));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Empty; loadConfig calls it between the two flag parsers.
     */
    public static void onConfigLoaded() {
    }

    /**
     * A missing display_config leaves all seven display flags unchanged.
     */
    private static void parseDisplayFlags() {
        try {
            JSONObject data = config.getJSONObject("data").getJSONObject("display_config");
            AppUtils.showSub = "1".equalsIgnoreCase(data.optString("tip_sub", "0"));
            AppUtils.showSureWin = "1".equalsIgnoreCase(data.optString("tip_surewin", "0"));
            AppUtils.showSuperVip = "1".equalsIgnoreCase(data.optString("tip_suppervip", "0"));
            AppUtils.showTipterOpenHis = "1".equalsIgnoreCase(data.optString("tipter_open_his", "0"));
            AppUtils.mainPageEnabled = "1".equalsIgnoreCase(data.optString("live_all", "0"));
            AppUtils.livePageEnabled = "1".equalsIgnoreCase(data.optString("live_livescore", "0"));
            AppUtils.imageSendEnabled = "1".equalsIgnoreCase(data.optString("cr_photo", "0"));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

}
