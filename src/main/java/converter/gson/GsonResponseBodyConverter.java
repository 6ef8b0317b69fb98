/*
 * Deserializes a response body into T by streaming its characters through the given TypeAdapter.
 * The body is closed afterwards.
 */
package converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Convert JSON to objects
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T convert(ResponseBody value) throws IOException {
    JsonReader r = gson.newJsonReader(value.charStream());
    try {
      return adapter.read(r);
    } finally {
      // The body is closed in the finally block, so it is released both when reading succeeds and
      // when the adapter throws.
      value.close();
    }
  }
}
