/*
 * Two callbacks, one for a loaded config and one for a failure; either may throw.
 */
package plus.stream.footballtip.service.listener;

import org.json.JSONObject;

/**
 * Result of AppConfig.fetchConfig.
 */
public interface ActivityCallbacks {

    void onConfigLoaded(JSONObject config) throws Exception;

    void onConfigFailure() throws Exception;
}
