// Stand-in for the messaging server's client library (signal-service-java): JSON (de)serialization, on Gson.
package org.whispersystems.signalservice.internal.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * Turns the server's beans into JSON and back; field names are the JSON names.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * @throws IOException when the text is not JSON of that shape
     */
    public static <T> T fromJson(String json, Class<T> clazz) throws IOException {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * @throws IOException when the text is not a JSON array of that element
     */
    public static <T> java.util.List<T> fromJsonArray(String json, Class<T> clazz) throws IOException {
        try {
            return gson.fromJson(json, com.google.gson.reflect.TypeToken.getParameterized(java.util.List.class, clazz).getType());
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
