package plus.stream.footballtip;

import com.facebook.soloader.SoLoader;

import org.robolectric.Shadows;

/**
 * The host's part under Robolectric (which picks this class by its name): Fresco's SoLoader has no
 * native library folder here, so it is put in test mode before the app starts; and the device has no
 * Google Play services.
 */
public class TestFootballtipApp extends FootballtipApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        // The device has no Google Play services: binding its advertising-id service fails, as
        // the Facebook SDK's install report expects there (else its thread waits forever).
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Runs last, so SoLoader's test mode and the unbindable action are both in place before
        // the app initialises.
        super.onCreate();
    }
}
