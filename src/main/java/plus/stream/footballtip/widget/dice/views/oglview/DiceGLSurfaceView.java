/*
 * Hosts the dice renderer on a transparent OpenGL surface drawn above other views, and switches
 * between drawing on request and drawing every frame. roll starts the renderer's animation and
 * turns on continuous rendering. The renderer later calls stopRolling, which goes back to drawing
 * on request and tells the SurfaceCallback that the surface is ready.
 */
package plus.stream.footballtip.widget.dice.views.oglview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.Timer;

import plus.stream.footballtip.widget.dice.c.SurfaceCallback;

public class DiceGLSurfaceView extends GLSurfaceView {
    DiceRenderer renderer;
    Timer timer;
    SurfaceCallback listener;

    public DiceGLSurfaceView(Context context) {
        super(context);
        initRenderer();
    }

    public DiceGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    /**
     * GLSurfaceView requires the config chooser to be set before setRenderer and the render mode
     * after it. An 8-bit alpha channel, the RGBA_8888 holder format and Z order on top let the
     * cube show over the views behind it.
     */
    void initRenderer() {
        renderer = new DiceRenderer(getContext(), this);
        setZOrderOnTop(true);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void roll(int face, float time) {
        renderer.startRoll(face,time);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Runs on the main thread 200 ms after the roll time runs out, so continuous frames keep
     * coming in that gap and the renderer can draw its settled pose.
     */
    public void stopRolling() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        if(timer != null){
            timer.cancel();
        }
        if(listener != null)
            listener.onSurfaceReady(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onPause() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        super.onPause();
    }

    public void setListener(SurfaceCallback listener){
        this.listener = listener;
    }
}
