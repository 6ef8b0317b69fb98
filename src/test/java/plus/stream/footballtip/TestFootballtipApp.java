package plus.stream.footballtip;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric (which picks this class by its name): Fresco's SoLoader has no
 * native library folder here, so it is put in test mode before the app starts.
 */
public class TestFootballtipApp extends FootballtipApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
