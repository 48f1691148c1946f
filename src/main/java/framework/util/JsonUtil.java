package framework.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * JSON text to objects and back (Gson).
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static String objectToJson(Object obj) {
		return gson.toJson(obj);
	}

	/** null when the text is no valid JSON for clazz */
	public static Object jsonToObject(String json, Class<?> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
