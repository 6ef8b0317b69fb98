// Stand-in for io.fabric.sdk.android.Kit (Fabric): a kit that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    public Context getContext() {
        return Fabric.singleton != null ? Fabric.singleton.context : null;
    }
}
