/*
 * Builds one shared Gson on first use and reads and writes JSON files and assets with it, always
 * as UTF-8. That Gson skips fields according to their @Expose flags, registers a SparseArray
 * factory and gives LocalDate and LocalTime fixed text forms. Api uses the same instance for its
 * Retrofit converter.
 */
package com.jalrotro.kommander.utils;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.LocalTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * The app's Gson: skips fields marked @Expose(serialize/deserialize = false), reads SparseArrays,
 * LocalDate as "yyyy-MM-dd" and LocalTime as "HH:mm:ss"; and file/asset helpers over it.
 */
public class GsonUtil {
    private static Gson gson;

    /**
     * Synchronized lazy initialization, so concurrent first callers all get one instance.
     */
    public static synchronized Gson defaultGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .addSerializationExclusionStrategy(exclusion(true))
                    .addDeserializationExclusionStrategy(exclusion(false))
                    .registerTypeAdapterFactory(new SparseArrayTypeAdapterFactory())
                    .registerTypeAdapter(LocalDate.class, new TypeAdapter<LocalDate>() {
                        @Override
                        public void write(JsonWriter out, LocalDate value) throws IOException {
                            // JsonWriter writes JSON null for a null string, so null dates
                            // round-trip.
                            out.value(value == null ? null : value.toString("yyyy-MM-dd"));
                        }

                        @Override
                        public LocalDate read(JsonReader in) throws IOException {
                            if (in.peek() == JsonToken.NULL) {
                                in.nextNull();
                                return null;
                            }
                            // Needs three numeric parts. Fewer parts throw
                            // ArrayIndexOutOfBoundsException, non-numeric text throws
                            // NumberFormatException, and out-of-range values throw from java.time.
                            String[] s = in.nextString().split("-");
                            return LocalDate.of(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
                        }
                    })
                    .registerTypeAdapter(LocalTime.class, new TypeAdapter<LocalTime>() {
                        @Override
                        public void write(JsonWriter out, LocalTime value) throws IOException {
                            out.value(value == null ? null : value.toString());
                        }

                        @Override
                        public LocalTime read(JsonReader in) throws IOException {
                            if (in.peek() == JsonToken.NULL) {
                                in.nextNull();
                                return null;
                            }
                            String[] s = in.nextString().split(":");
                            // Seconds are optional, so "07:30" reads as 07:30:00, while writes
                            // always include them.
                            return LocalTime.of(Integer.parseInt(s[0]), Integer.parseInt(s[1]), s.length > 2 ? Integer.parseInt(s[2]) : 0);
                        }
                    })
                    .create();
        }
        return gson;
    }

    private static ExclusionStrategy exclusion(boolean serialize) {
        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                Expose expose = f.getAnnotation(Expose.class);
                // Unlike excludeFieldsWithoutExposeAnnotation, this keeps fields without @Expose.
                // A field is dropped only in the direction whose flag is false, so
                // @Expose(serialize = false) is read but never written.
                return expose != null && !(serialize ? expose.serialize() : expose.deserialize());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
    }

    public static <T> T parseFromFile(File file, Type type) throws FileNotFoundException {
        // Gson's parse errors are unchecked and pass through. A missing file is rethrown, and any
        // other IOException, such as one from closing the reader, makes the result null.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return defaultGson().fromJson(reader, type);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T parseFromFile(File file, Class<T> type) throws FileNotFoundException {
        return parseFromFile(file, (Type) type);
    }

    public static <T> T parseFromFile(InputStream is, Class<T> type) {
        // Does not close the stream; the caller owns it, as parseFromAsset does with
        // try-with-resources.
        return defaultGson().fromJson(new InputStreamReader(is, StandardCharsets.UTF_8), type);
    }

    public static <T> T parseFromAsset(Context context, String path, Class<T> type) throws IOException {
        try (InputStream is = context.getAssets().open(path)) {
            return parseFromFile(is, type);
        }
    }

    public static void saveToFile(Object data, File file) throws IOException {
        // FileOutputStream truncates an existing file before writing.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            defaultGson().toJson(data, writer);
        }
    }
}
