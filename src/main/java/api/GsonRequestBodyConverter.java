/*
 * Turns a request object into a JSON request body. Gson writes the object, as the given type,
 * through a UTF-8 writer into an in-memory Okio buffer. The buffer's bytes then become a body
 * labelled application/json.
 */
package api;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import retrofit2.Converter;

import okio.Buffer;
import okio.ByteString;

public final class GsonRequestBodyConverter implements Converter {
    public static final MediaType JSON_MEDIA_TYPE;
    public static final Charset UTF_8;
    public final Gson gson;
    public final Type type;

    static {
        MediaType media;
        try {
            // If parsing the media type throws, bodies are created with a null media type instead
            // of class initialisation failing.
            media = PermissionHelper.toMediaType("application/json; charset=UTF-8");
        } catch (IllegalArgumentException e) {
            media = null;
        }
        JSON_MEDIA_TYPE = media;
        UTF_8 = Charset.forName("UTF-8");
    }

    public GsonRequestBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override // retrofit2.Converter
    public final Object convert(Object value) throws EOFException {
        Buffer buffer = new Buffer();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        try {
            try {
                this.gson.toJson(value, this.type, this.gson.newJsonWriter(outputStreamWriter));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            // The writer holds characters back. Without this flush the end of the JSON would be
            // missing when the buffer is read.
            outputStreamWriter.flush();
        } catch (IOException e) {
            // The buffer lives in memory, so an IOException here is treated as impossible.
            throw new AssertionError(e);
        }
        ByteString byteString = buffer.readByteString(buffer.size());
        return RequestBody.create(JSON_MEDIA_TYPE, byteString);
    }
}
