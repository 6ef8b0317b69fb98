package plus.stream.footballtip.widget.dice.views.oglview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.Build;

import com.soccer.gfb.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DiceModel {
    // Biến để lưu buffer ( đệm vùng nhớ ) của bề mặt mỗi
    // mặt của hình hộp và mỗi mặt sẽ đc đắp lên texture.
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    /**
     * One quad and one texture per cube face; arrays below are sized from this count.
     */
    private int faceCount = 6;
    private int[] faceResIds = {
            R.drawable.dice_11
            ,R.drawable.dice_21
            ,R.drawable.dice_31
            ,R.drawable.dice_41
            ,R.drawable.dice_51
            ,R.drawable.dice_61
    };
    private int[] textureIds = new int[faceCount];

    // Khởi tạo 6 chiếc bitmap cho 6 mặt khối hộp
    private Bitmap[] bitmaps = new Bitmap[faceCount];

    // Khoảng dịch mỗi mặt ra khỏi tâm khối hộp
    private float cubeOffset = 1f;

    public DiceModel(Context context) {
        // API 22 and below load a different set of face images.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            faceResIds = new int[] {
                    R.drawable.dice_1
                    ,R.drawable.dice_2
                    ,R.drawable.dice_3
                    ,R.drawable.dice_4
                    ,R.drawable.dice_5
                    ,R.drawable.dice_6
            };
        // Bắt đầu tạo data store ở Java
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(12 * 4 * faceCount);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();

        // Khởi tạo data cho từng bitmap và đệm dữ liệu
        for (int i = 0; i < faceCount; i++) {
            bitmaps[i] = BitmapFactory.decodeStream(
                    context.getResources().openRawResource(faceResIds[i]));

            // The longer image side maps to 2 units, e.g. a 200 by 100 image gives a 2 by 1 quad.
            float faceWidth = bitmaps[i].getWidth();
            float faceHeight = bitmaps[i].getHeight();

            float x = 2f;
            float y = 2f;

            if (faceWidth > faceHeight) {
                y = x * faceHeight / faceWidth;
            } else {
                x = y * faceWidth / faceHeight;
            }
            // Mỗi bitmap là một hình chữ nhật phẳng tại z = 0f,
            // cạnh dài nhất bằng 2f, giữ đúng tỷ lệ của ảnh
            float[] vertices =  {
                    -x/2, -y/2, 0.0f, //  botLeft
                    x/2, -y/2, 0.0f, //  botRight
                    -x/2, y/2, 0.0f, // topLeft
                    x/2, y/2, 0.0f // topRight
            };

            vertexBuffer.put(vertices);
        }

        // Sau khi đệm dữ liệu xong, giá trị position(
        // Chỉ số mà dữ liệu cho lần đọc kế tiếp)
        // cần phải reset về 0 để hàm draw đọc từ đầu.
        vertexBuffer.position(0);

        // Tọa độ texture cho một mặt
        float[] texCoords = {
                0.0f, 1.0f, //
                1.0f, 1.0f, //
                0.0f, 0.0f, //
                1.0f, 0.0f //
        };

        // Khởi tạo byteBuffers
        byteBuffer = ByteBuffer.allocateDirect(
                texCoords.length * 4 * faceCount);
        byteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuffer.asFloatBuffer();

        // Lặp qua sáu mặt các khung texture này.
        for (int i = 0; i < faceCount; i++) {
            texCoordBuffer.put(texCoords);
        }

        texCoordBuffer.position(0);


    }

    // Vẽ đối tượng hình khối hộp.
    public void draw(GL10 gl) {
        // Các mặt ngược chiều kim đồng hồ
        gl.glFrontFace(GL10.GL_CCW);

        // Bật mảng đỉnh và mảng tọa độ texture
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Both pointers rely on position 0, which the constructor reset after filling the buffers.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        // Mỗi mặt được vẽ riêng: push ma trận, dịch chuyển/xoay
        // để vẽ một texture, rồi pop ma trận để trả lại như cũ.
        gl.glPushMatrix();
        // Each face quad is rotated into place then pushed out by cubeOffset, which equals half a
        // 2-unit side, so the faces meet at the edges.
        gl.glTranslatef(0, 0, cubeOffset);
        // Indices into vertexBuffer pick a face's quad: first vertex is face index times 4.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);  // 1
        // Hình học nguyên thủy tam giác với kiểu parse data vẽ là TRIANGLE_STRIP
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glRotatef(270, 0, 1, 0);
        gl.glTranslatef(0, 0, cubeOffset);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]); // 2
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glRotatef(180, 0, 1, 0);
        gl.glTranslatef(0, 0, cubeOffset);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[2]); // 3
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glRotatef(90, 0, 1, 0);
        gl.glTranslatef(0, 0, cubeOffset);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[3]); // 4
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glRotatef(90, 1, 0, 0);
        gl.glTranslatef(0, 0, cubeOffset);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[4]); // 5
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glRotatef(270, 1, 0, 0);
        gl.glTranslatef(0, 0, cubeOffset);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[5]); // 6
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
        gl.glPopMatrix();

        // Tắt mảng đỉnh và mảng tọa độ texture
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

    }

    public void loadTextures(GL10 gl) {
        // Texture names come from the current GL context and have to be generated again whenever a
        // new surface is created.
        gl.glGenTextures(6, textureIds, 0);
        for (int i = 0; i < faceCount; i++) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmaps[i], 0);
        }
    }
}
