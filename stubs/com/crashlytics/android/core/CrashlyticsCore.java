// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics): records reports in a local file, sends nothing.
package com.crashlytics.android.core;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }

    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void logException(Throwable throwable) {
        if (disabled || getContext() == null) return;
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(getContext().getFilesDir(), "crashlytics.log"), true))) {
            out.println(new Date() + " non-fatal:");
            throwable.printStackTrace(out);
        } catch (IOException e) {
            Log.e("CrashlyticsCore", "Could not record the exception", e);
        }
    }
}
