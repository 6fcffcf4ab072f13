package androidx.appcompat.app;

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
public final class t_2 implements Converter<ResponseBody, Object> {
    public final Gson a;
    public final Type b;
    public final int c;
    public final boolean d;

    public t_2(Gson gson, Type type, int kind, boolean flag) {
        this.a = gson;
        this.b = type;
        this.c = kind;
        this.d = flag;
    }

    @Override
    public final Object convert(ResponseBody value) throws IOException {
        try {
            JsonElement tree = JsonParser.parseReader(value.charStream());
            Object result = this.a.fromJson(tree, this.b);
            if (result instanceof TypeDeserializer) {
                ((TypeDeserializer) result).onDeserialize(this.a, tree, this.b);
            }
            return result;
        } finally {
            value.close();
        }
    }
}
