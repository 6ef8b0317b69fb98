package plus.stream.footballtip.websocket;

/**
 * WebSocket configuration class.
 */
public class WebSocketConfig {
    /**
     * Both sizes default to 1024*128 = 131072 bytes.
     */
    private int bufferSize = 1024*128;
    private int maxBufferSize = 1024*128;
    private boolean compressionEnabled = false;
    private boolean tcpNoDelay = true;

    private int reconnectDelay = 200;
    private int connectTimeout = 6000;
    private boolean autoReconnect = true;
    private boolean keepAlive = true;
    /**
     * These fields have no setters here. They hold their defaults unless copied from another
     * instance.
     */
    private int retryCount = 0;

    /**
     * Default constructor.
     */
    public WebSocketConfig() {
    }


    /**
     * Copy constructor.
     *
     * @param other other instance.
     */
    public WebSocketConfig(WebSocketConfig other){
        // Every field is copied by hand. A new field must be added here too, or copies silently
        // keep its default.
        this.bufferSize = other.bufferSize;
        this.maxBufferSize = other.maxBufferSize;
        this.compressionEnabled = other.compressionEnabled;
        this.tcpNoDelay = other.tcpNoDelay;

        this.reconnectDelay = other.reconnectDelay;
        this.connectTimeout = other.connectTimeout;
        this.autoReconnect = other.autoReconnect;
        this.keepAlive = other.keepAlive;
        this.retryCount = other.retryCount;
    }

    /**
     * Set new buffer size for socket (in bytes).
     *
     * @param newVal new size in bytes.
     */
    public void setBufferSize(int newVal) {
        // Values of zero or less are ignored. maxBufferSize is raised so it never falls below
        // bufferSize. Setting 262144 raises both to 262144; setting 65536 leaves the max at
        // 131072.
        if ( newVal > 0 ) {
            bufferSize = newVal;
            if ( maxBufferSize < bufferSize ) {
                maxBufferSize = bufferSize;
            }
        }
    }

    /**
     * Get was compression enabled.
     *
     * @return was enabled.
     */
    public boolean isCompressionEnabled(){
        return compressionEnabled;
    }

    /**
     * Get buffer size.
     *
     * @return buffer size.
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Get max buffer size.
     *
     * @return max buffer size.
     */
    public int getMaxBufferSize() {
        return maxBufferSize;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
