/*
 * Animates one dice cube with OpenGL ES 1.x: each frame it either spins the cube about one axis
 * while the scale grows or, once stopped, draws it at a fixed angle chosen from the requested
 * face. startRoll is called from the view on the main thread; it picks the axis and the target
 * angle from the face number and posts a timer that sets finished. On the GL thread, drawFrame
 * picks this up through isInRange, sets stopped and switches to the fixed pose. The same timer
 * asks the view to stop continuous rendering 200 ms later.
 */
package plus.stream.footballtip.widget.dice.views.oglview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DiceRenderer implements GLSurfaceView.Renderer {
    private DiceModel model;

    private float spinX;
    private float spinY;
    private float speed = 40f;
    private long lastFrameTime = 0;
    boolean rotatesX = false;
    int faceIndex;
    int face;

    int[] faceRange = new int[2];
    boolean finished = false;
    /**
     * A face's position in this list times 90 gives its stop angle about X, and yFaces does the
     * same about Y; contains and indexOf compare boxed ints.
     */
    ArrayList xFaces = new ArrayList<>(Arrays.asList(1, 6, -1, 5));
    ArrayList yFaces = new ArrayList<>(Arrays.asList(-2, 2, 3, 4));
    boolean stopped = false;
    /**
     * Starts at 0.6, grows while the cube spins and is set back to 0.6 once it stops.
     */
    float scale = 0.6f;
    boolean inRange = false;

    DiceGLSurfaceView view;
    Context context;

    public DiceRenderer(Context context, DiceGLSurfaceView diceGLSurfaceView) {
        this.view = diceGLSurfaceView;
        this.context = context;
        this.model = new DiceModel(context);
    }

    // Trả về true khi đã hết thời gian quay
    private boolean isInRange(float spin) {
        if(finished) return true;
        if(spin > 360) {
            // Reduces the angle to within one turn: spin 800 gives turn 2 and 800 % 720 = 80. A
            // spin of exactly 360 is not reduced.
            int turn = (int)(spin/360);
            spin = spin%(float) (turn * 360);

        }
        // Entering the 8-degree window after faceRange[0] only sets inRange and returns false, so
        // on every path the result is true only when finished is already set.
        if(spin >= faceRange[0] && spin < faceRange[0] + 8) {
            if(inRange) return false;
            if(finished) return true;
            inRange = true;
            return false;
        }
        else {
            inRange = false;
        }

        return false;
    }

    public void scheduleStop(){
        if(view != null)
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.stopRolling();
                }
            }, 200);
    }

    public void setSpinX(float spinX) {
        this.spinX = spinX;
    }

    /**
     * Each call posts a new delayed task; after time seconds it sets finished and schedules the
     * view's stop.
     */
    public void startRoll(int face, float time) {
        if(model != null){
            setSpinY(0);
            setSpinX(0);
        }
        finished = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finished = true;
                scheduleStop();
            }
        }, (long)(time * 1000));
        this.face = face;
        // Example: face 2 is at index 1 of yFaces, so the cube spins about Y and stops at 90
        // degrees. Face 5 is at index 3 of xFaces, so it spins about X and stops at 270. A face in
        // neither list spins about Y and stops at 0.
        if(yFaces.contains(face)) {
            rotatesX = false;
            faceIndex = yFaces.indexOf(face);
        }
        else if(xFaces.contains(face)) {
            rotatesX = true;
            faceIndex = xFaces.indexOf(face);
        }
        else {
            rotatesX = false;
            faceIndex = 0;
        }


        faceRange[0] = faceIndex * 90;
        faceRange[1] = faceIndex * 90 + 90;
        inRange = false;
        stopped = false;

    }

    public void drawFrame(GL10 gl, long elapsedTime) {
        if(!stopped) {
            // Gaps that are non-positive or over 20 ms are replaced by 16 ms, so a long pause does
            // not make the angle or scale jump.
            if(elapsedTime <= 0 || elapsedTime > 20)
                elapsedTime = 16;
            scale += elapsedTime * 0.00016;
            // speed rises by 0.008 per ms and reaches 100 from 40 after about 7.5 s. The spin step
            // is elapsed*PI/(0.1*speed), so at 16 ms it is about 12.6 degrees at speed 40 and 5.0
            // at speed 100, which slows the spin as speed grows.
            if(speed < 100) speed += elapsedTime * 0.008;
            gl.glTranslatef(0, 0, 0.0f);
            gl.glScalef(scale, scale, scale);
            if(rotatesX) {
                spinX += elapsedTime * Math.PI / (0.1f * speed);
                gl.glRotatef(spinX, 1, 0, 0);
            }
            else {
                spinY += elapsedTime * Math.PI / (0.1f * speed);
                gl.glRotatef(spinY, 0, 1, 0);
            }

            // This fixed 20-degree tilt about X is applied only while spinning; the stopped pose
            // has none.
            gl.glRotatef(20, 1, 0, 0);


            // Checked after this frame's rotation has been applied, so the stopped pose is drawn
            // from the next frame on.
            if(rotatesX) {
                if(isInRange(spinX)) {
                    stopped = true;
                }
            }else if(isInRange(spinY)) {
                stopped = true;
            }
        } else {
            // Resetting scale and speed on every stopped frame makes the next roll start from the
            // same values, and the target angle alone sets the pose.
            scale = 0.6f;
            speed = 40;
            gl.glTranslatef(0, 0, 0.0f);
            gl.glScalef(scale, scale, scale);
            if(rotatesX) {
                gl.glRotatef(faceRange[0], 1, 0, 0);
                gl.glRotatef(0, 0, 1, 0);
            } else {
                gl.glRotatef(0, 1, 0, 0);
                gl.glRotatef(faceRange[0], 0, 1, 0);
            }
        }
        model.draw(gl);
    }

    public void setSpinY(float spinY) {
        this.spinY = spinY;
    }

    // Mỗi lần vẽ nó lại gọi tới lệnh glClear
    // để xoá các gì trên màng hình
    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Đẩy khung cảnh 3D ra xa 3 unit
        gl.glTranslatef(0, 0, -3.0f);

        // Các mặt ngược chiều kim đồng hồ
        gl.glFrontFace(GL10.GL_CCW);

        // Ẩn đi cái mặt đang bị quay đi
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);

        // The wall-clock gap since the previous frame drives the animation; lastFrameTime is first
        // set in onSurfaceCreated.
        long thisFrameTime = System.currentTimeMillis();
        drawFrame(gl, thisFrameTime - lastFrameTime);
        lastFrameTime = thisFrameTime;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

        // Tỷ lệ của chiều rộng trên cao
        float ratio = (float) width / height;

        // Hàm glFrustumf trong nhóm GL_PROJECTION
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // The horizontal extent follows the aspect ratio to avoid stretching: 1080x720 gives ratio
        // 1.5, so left and right are -1.5 and 1.5. Near 1 and far 10 enclose the cube, which
        // onDrawFrame pushes back by 3 units.
        gl.glFrustumf(-ratio, ratio, -1, 1, 1, 10);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Được gọi khi tạo ra bề mặt của khung cảnh 3D
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL10.GL_DITHER);

        // Textures are uploaded here because a GL context is current on this thread.
        // onSurfaceCreated runs again whenever the context is recreated, which reloads them.
        model.loadTextures(gl);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        // Bật 2 nguồn sáng GL_LIGHT1 và GL_LIGHT0
        gl.glEnable(GL10.GL_LIGHT1);
        gl.glEnable(GL10.GL_LIGHT0);

        lastFrameTime = System.currentTimeMillis();
    }
}
