package api;

import json.Gson;
import json.JsonDeserializationContext;
import json.JsonSerializationContext;

import java.lang.reflect.Type;

/**
 * Callback that receives the Gson instance, both contexts and the target type.
 */
public interface TypeDeserializer {
    void onDeserialize(Gson gson, JsonDeserializationContext jsonDeserializationContext, Type type, JsonSerializationContext jsonSerializationContext);
}
