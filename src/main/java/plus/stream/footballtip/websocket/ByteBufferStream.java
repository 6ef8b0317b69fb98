/*
 * A ByteArrayOutputStream whose sized constructor passes the initial capacity straight to the base
 * class.
 */
package plus.stream.footballtip.websocket;

import java.io.ByteArrayOutputStream;

public class ByteBufferStream extends ByteArrayOutputStream {
    public ByteBufferStream() {
    }

    public ByteBufferStream(int size){
        super(size);
    }
}
