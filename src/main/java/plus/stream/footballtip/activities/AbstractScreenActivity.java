package plus.stream.footballtip.activities;

/**
 * Base for screens with a toolbar title and back button that also hear of network availability.
 */
public abstract class AbstractScreenActivity extends BaseActivity {

    public abstract void setToolbarTitle(String title);

    public abstract void setBackButtonVisible(boolean visible);

    public abstract void setNetworkAvailable(boolean isAvailable);

}
