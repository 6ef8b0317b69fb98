package plus.stream.footballtip.widget.dice;

import android.Manifest;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.soccer.gfb.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.widget.dice.d.DiceFace;
import plus.stream.footballtip.widget.dice.views.DiceFloatView;
import plus.stream.footballtip.widget.dice.views.PieGameView;

import static plus.stream.footballtip.AppHost.app;

/** The games' overlay as a phone brings it up, for the tests of the dice table and the lucky wheel. */
public final class GameOverlay {
    private GameOverlay() {
    }

    /**
     * A guest on the main screen with drawing over other apps allowed; the app's running service is
     * bound to the screen as Android binds it, so the floating menu is up. Returns the service.
     */
    public static FootballTipService start() {
        // Drawing over other apps must be allowed, or the floating menu does not come up.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
        ShadowSettings.setCanDrawOverlays(true);
        AppHost.loginAsGuest();
        AppHost.runStartedServices();
        // Start flags 0 and start id 1.
        FootballTipService service = Robolectric.buildService(FootballTipService.class).create().startCommand(0, 1).get();
        // A copy is iterated so that the callbacks may change the bound list.
        for (ServiceConnection connection : new ArrayList<>(Shadows.shadowOf(app()).getBoundServiceConnections())) {
            // Only the app's own connections receive the binder.
            if (connection.getClass().getName().startsWith("plus.stream.footballtip")) {
                connection.onServiceConnected(new ComponentName(app(), FootballTipService.class), service.onBind(null));
            }
        }
        return service;
    }

    public static DiceFloatView menu(FootballTipService service) {
        // Read from the private field "overlay"; renaming that field breaks this helper.
        return ReflectionHelpers.getField(service, "overlay");
    }

    /** Opens a game as a user does: a tap on the floating menu's center, then on the game's face. */
    public static void open(FootballTipService service, String game) {
        PieGameView pie = menu(service).findViewById(R.id.pielView);
        tap(pie, pie.getWidth() / 2f, pie.getHeight() / 2f);
        AppHost.idle(100);
        // The screen draws the opened menu, which places the faces.
        pie.draw(new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888)));
        // Read from the private field "faces", which only has bounds once the menu has been drawn.
        List<DiceFace> faces = ReflectionHelpers.getField(pie, "faces");
        for (DiceFace face : faces) {
            // A game name that matches no face taps nothing.
            if (face.name.equals(game)) tap(pie, face.bounds.exactCenterX(), face.bounds.exactCenterY());
        }
        AppHost.idle(300);
    }

    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
