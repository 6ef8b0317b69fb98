package plus.stream.footballtip.activities;

/**
 * Base for screens that report messages, progress and network availability back to the user.
 */
public abstract class AbstractScreenActivity extends BaseActivity {

    public abstract void showMessage(String title);

    public abstract void setProgressVisible(boolean isVisible);

    public abstract void setNetworkAvailable(boolean isAvailable);

}
