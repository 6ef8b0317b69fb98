/*
 * Starts the server replacement and launches LoginActivity with the launcher intent. It waits for
 * the socket and three more seconds of main-looper time, then draws the window's decor view into a
 * bitmap and saves it as a PNG. Finally it prints the text of every visible text view and stops
 * the server. The screen size comes from the Config qualifiers, and native graphics mode lets the
 * drawing produce real pixels.
 */
package plus.stream.footballtip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.network.WebSocketManager;

/**
 * The start command (README): the server replacement, then the app from its launcher as Android
 * starts it, here in Robolectric. It leaves a picture of the screen in target/screen.png and prints
 * the texts on it. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.startServer();
        System.out.println("Server replacement: " + AppHost.server.getBaseUrl() + " and " + AppHost.server.getSocketUrl());
        Activity screen = AppHost.launch(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitFor(() -> WebSocketManager.getInstance().isConnected());
        // The extra three seconds let delayed UI work settle before the picture is taken.
        AppHost.idle(3000);

        View root = screen.getWindow().getDecorView();
        // With the qualifiers, 360 x 640 dp at xhdpi's factor of 2, a full-screen window gives a
        // 720 x 1280 pixel bitmap.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The system property screen.png can override the output path.
        File file = new File(System.getProperty("screen.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + screen.getClass().getSimpleName() + ": " + file.getAbsolutePath());
        printTexts(root);
        AppHost.stopServer();
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
