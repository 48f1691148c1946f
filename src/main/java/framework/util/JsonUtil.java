package framework.util;

import com.google.gson.Gson;

/**
 * JSON text to objects and back (Gson).
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static String objetcToJson(Object obj) {
        return gson.toJson(obj);
    }

    public static Object jsonToObject(String json, Class<?> clazz) {
        return gson.fromJson(json, clazz);
    }
}
