/*
 * Callback that hands a ready GLSurfaceView to its implementer.
 */
package plus.stream.footballtip.widget.dice.c;

import android.opengl.GLSurfaceView;

public interface SurfaceCallback
{
    public void onSurfaceReady(GLSurfaceView surfaceView);
}
