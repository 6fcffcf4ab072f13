package api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Post-parse hook: the response converter calls it on a parsed object with the Gson instance, the
 * parsed JSON tree and the target type.
 */
public interface TypeDeserializer {
    void onDeserialize(Gson gson, JsonElement json, Type type);
}
