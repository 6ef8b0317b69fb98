package plus.stream.footballtip.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import plus.stream.footballtip.FootballtipApp;

public class HandlerDeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!((FootballtipApp) getApplication()).isForeground()) {
            try {
                Uri data = getIntent().getData();
                if (data != null) {
                    System.out.println("deeplink:" + data.toString());
                    Bundle bundle = null;

                    if (data.toString().contains("footballtip://openliveresult")) {
                        bundle = new Bundle();
                        bundle.putBoolean("openXSTT", true);
                        bundle.putString("provinceId", (data.toString().replace("footballtip://openliveresult@", "")));
                    } else if (data.toString().contains("footballtip://openstreamroom")) {
                        bundle = new Bundle();
                        bundle.putString("roomId", (data.toString().replace("footballtip://openstreamroom@", "")));
                    } else if (data.toString().contains("footballtip://")) {
                        bundle = new Bundle();
                        // Other footballtip links pass what follows the scheme as the action
                        // for LoginActivity to handle.
                        bundle.putString("action", data.toString().replace("footballtip://", ""));
                    }

                    if (bundle == null) {
                        return;
                    }

                    Intent i = new Intent(this, LoginActivity.class);
                    i.putExtras(bundle);
                    // Clears the existing task so LoginActivity becomes the only activity in it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            } catch (Exception ignore) {
            }
        }
        finish();
    }
}
