package com.ixlelio.wsutils.objects.factory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Lets the server send "" or false where an object or a list is expected (an empty value): such a
 * value is read as null. Everything else is read and written as Gson does.
 */
public class WSObjectAdapterFactory implements TypeAdapterFactory {

    private static final String TAG = WSObjectAdapterFactory.class.getName();

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!isObjectOrList(type.getRawType())) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.STRING) {
                    in.nextString();
                    return null;
                }
                if (token == JsonToken.BOOLEAN) {
                    in.nextBoolean();
                    return null;
                }
                return delegate.read(in);
            }
        };
    }

    /**
     * The app's own models (not its enums, which the server sends as strings), lists, maps and
     * arrays.
     */
    private static boolean isObjectOrList(Class<?> rawType) {
        return rawType.isArray()
                || Collection.class.isAssignableFrom(rawType)
                || Map.class.isAssignableFrom(rawType)
                || (rawType.getName().startsWith("com.ixlelio.") && !rawType.isEnum());
    }
}
