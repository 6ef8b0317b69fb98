/*
 * Serializes a value to JSON with the TypeAdapter it was given and returns it as a request body.
 * The UTF-8 bytes are written into an in-memory okio Buffer, then wrapped with a media type that
 * declares JSON with a UTF-8 charset.
 */
package converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;

/**
 * Convert objects to JSON
 */
final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
  private static final MediaType MEDIA_TYPE
      = MediaType.parse("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public RequestBody convert(T value) throws IOException {
    Buffer buffer = new Buffer();
    // The writer encodes as UTF-8 so the bytes match the charset declared in MEDIA_TYPE.
    Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonWriter w = gson.newJsonWriter(writer);
    adapter.write(w, value);
    // Closing the JsonWriter flushes the OutputStreamWriter into the buffer. If the buffer were
    // read before this, characters still held by the writer could be missing.
    w.close();
    return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
  }
}
