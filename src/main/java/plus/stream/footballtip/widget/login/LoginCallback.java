/*
 * Contract for forwarding an activity result to a login helper.
 */
package plus.stream.footballtip.widget.login;

import android.content.Intent;

public interface LoginCallback {
    void onActivityResult(int requestCode, int responseCode, Intent data);
}
