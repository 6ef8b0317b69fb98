/*
 * Checks that WebSocketConfig treats the buffer maximum as a floor that a larger buffer raises,
 * and that the copy constructor carries both sizes.
 */
package plus.stream.footballtip.websocket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WebSocketConfigTest {

    @Test
    public void bufferSizeRaisesTheMaximumAndCopiesKeepIt() {
        WebSocketConfig config = new WebSocketConfig();
        config.setBufferSize(0);
        // A size of 0 leaves the buffer at 131072.
        assertEquals(131072, config.getBufferSize());
        config.setBufferSize(65536);
        assertEquals(131072, config.getMaxBufferSize());
        config.setBufferSize(262144);
        // After 262144 has raised both sizes, the copy must keep them.
        WebSocketConfig copy = new WebSocketConfig(config);
        assertEquals(262144, copy.getBufferSize());
        assertEquals(262144, copy.getMaxBufferSize());
    }
}
