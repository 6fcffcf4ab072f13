/*
 * Turns a response body into an object of the declared type. The body is parsed once into a Gson
 * tree and that tree is bound, so a TypeDeserializer result can reuse the same tree without
 * reading the body again.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;

import api.TypeDeserializer;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Retrofit response converter of api.GsonConverterFactory (kind 5): the body is parsed with the
 * given Gson into the declared type, and a result that is a TypeDeserializer then gets the parsed
 * tree through its post-parse hook.
 */
public final class GsonResponseBodyConverter implements Converter<ResponseBody, Object> {
    public final Gson gson;
    public final Type type;
    public final int kind;
    public final boolean flag;

    public GsonResponseBodyConverter(Gson gson, Type type, int kind, boolean flag) {
        this.gson = gson;
        this.type = type;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final Object convert(ResponseBody value) throws IOException {
        try {
            // The whole body is parsed to a tree first, so malformed JSON fails here, before any
            // binding.
            JsonElement tree = JsonParser.parseReader(value.charStream());
            Object result = this.gson.fromJson(tree, this.type);
            if (result instanceof TypeDeserializer) {
                ((TypeDeserializer) result).onDeserialize(this.gson, tree, this.type);
            }
            return result;
        } finally {
            // Closing happens in finally, so the body is released whether parsing succeeds or
            // throws.
            value.close();
        }
    }
}
