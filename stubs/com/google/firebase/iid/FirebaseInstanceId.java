// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): a push token made once per install and kept.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(ActivityThread.currentApplication());
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /**
     * Never returns null and never waits. A missing token is made and stored on the spot, whereas
     * the library's getToken may return null while a token is still being fetched from its
     * servers.
     */
    public String getToken() {
        SharedPreferences store = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("token", token).apply();
            // A new token goes to the app's messaging service, as with the library.
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
            ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
            if (service != null) {
                context.startService(intent.setAction("com.google.firebase.messaging.NEW_TOKEN")
                        .setClassName(service.serviceInfo.packageName, service.serviceInfo.name).putExtra("token", token));
            }
        }
        return token;
    }
}
