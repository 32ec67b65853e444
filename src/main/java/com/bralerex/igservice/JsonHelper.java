package com.bralerex.igservice;

import com.google.gson.Gson;

public class JsonHelper {

    /**
     * One Gson instance is shared by all calls; Gson is thread-safe once built.
     */
    private static final Gson GSON = new Gson();

    /**
     * Parses json string into object.
     *
     * @param json Json string
     * @param type Type to deserialize to
     * @param <T>  Object type of return object.
     *
     * @return The object.
     */
    public static <T> T parse(String json, Class<T> type) {
        // Returns null for a null or empty json string and throws JsonSyntaxException on malformed
        // input.
        return GSON.fromJson(json, type);
    }

    /**
     * Write the Object as json string and return it.
     *
     * @param object Object to convert to json string.
     *
     * @return String containing the json.
     */
    public static <T> String write(T object) {
        // write and toJson produce identical output; the generic form only changes the parameter
        // type.
        return GSON.toJson(object);
    }

    /**
     * Write the Object as json string and return it.
     *
     * @param object Object to convert to json string.
     *
     * @return String containing the json.
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
