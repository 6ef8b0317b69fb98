// Stand-in for io.fabric.sdk.android.Fabric (Fabric): holds the app context and the kits; nothing leaves the device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    static Fabric singleton;
    final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // Each call replaces the context and kits; Fabric keeps the first set it was given.
        singleton = new Fabric(context.getApplicationContext(), kits);
        return singleton;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) return type.cast(kit);
            }
        }
        return null;
    }
}
