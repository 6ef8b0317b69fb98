package plus.stream.footballtip.service.callback;

import org.json.JSONObject;

import plus.stream.footballtip.service.listener.ActivityCallbacks;

/**
 * Config callback for screens that only care about a loaded config: the loaded config is handed
 * to onSuccess, and a failure is ignored.
 */
public abstract class ApiCallback implements ActivityCallbacks {

    /**
     * Called with the loaded config. It does nothing unless overridden, and anything it throws
     * passes out of onConfigLoaded.
     */
    public void onSuccess(JSONObject response) throws Exception {
    }

    @Override
    public void onConfigLoaded(JSONObject config) throws Exception {
        onSuccess(config);
    }

    @Override
    public void onConfigFailure() throws Exception {
    }
}
