/*
 * Lets Gson write and read Android SparseArray values as JSON objects whose property names are the
 * int keys. create handles only the exact SparseArray raw type. It finds the element type from the
 * generic signature through getCollectionElementType and the supertype helpers, then wraps Gson's
 * adapter for that element type in Adapter. Adapter writes each key as a name and delegates every
 * value to the element adapter, and reads the same way in reverse.
 */
package com.jalrotro.kommander.utils;

import android.util.SparseArray;

import com.github.solon_foot.TLog;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public class SparseArrayTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * Requires supertype to be assignable from contextRawType. It then resolves type variables in
     * the generic supertype against context, so a variable such as E becomes the concrete
     * argument.
     */
    static Type getSupertype(Type context, Class<?> contextRawType, Class<?> supertype) {
        $Gson$Preconditions.checkArgument(supertype.isAssignableFrom(contextRawType));
        return $Gson$Types.resolve(context, contextRawType,
                getGenericSupertype(context, contextRawType, supertype));
    }

    /**
     * Returns the generic supertype for {@code supertype}. For example, given a class {@code
     * IntegerSet}, the result for when supertype is {@code Set.class} is {@code Set<Integer>} and the
     * result when the supertype is {@code Collection.class} is {@code Collection<Integer>}.
     */
    static Type getGenericSupertype(Type context, Class<?> rawType, Class<?> toResolve) {
        // Reaching the raw type itself means context already is the wanted type, e.g.
        // SparseArray<String> for SparseArray.
        if (toResolve == rawType) {
            return context;
        }

        // interfaces are only searched when the target is an interface
        if (toResolve.isInterface()) {
            Class<?>[] interfaces = rawType.getInterfaces();
            for (int i = 0, length = interfaces.length; i < length; i++) {
                if (interfaces[i] == toResolve) {
                    return rawType.getGenericInterfaces()[i];
                } else if (toResolve.isAssignableFrom(interfaces[i])) {
                    // An interface that only extends the target is searched recursively, with its
                    // generic form as the new context.
                    return getGenericSupertype(rawType.getGenericInterfaces()[i], interfaces[i], toResolve);
                }
            }
        }

        // check our supertypes
        if (!rawType.isInterface()) {
            // Climbs the superclass chain one class at a time up to Object, recursing into the
            // first superclass assignable to the target.
            while (rawType != Object.class) {
                Class<?> rawSupertype = rawType.getSuperclass();
                if (rawSupertype == toResolve) {
                    return rawType.getGenericSuperclass();
                } else if (toResolve.isAssignableFrom(rawSupertype)) {
                    return getGenericSupertype(rawType.getGenericSuperclass(), rawSupertype, toResolve);
                }
                rawType = rawSupertype;
            }
        }

        // we can't resolve this further
        return toResolve;
    }

    public static Type getCollectionElementType(Type context, Class<?> contextRawType) {
        // For SparseArray<Date>, the first type argument, Date, is returned; a raw SparseArray
        // falls through to Object.class.
        Type collectionType = getSupertype(context, contextRawType, SparseArray.class);

        if (collectionType instanceof WildcardType) {
            // A wildcard such as ? extends SparseArray<Date> is narrowed to its first upper bound
            // before the argument is taken.
            collectionType = ((WildcardType) collectionType).getUpperBounds()[0];
        }
        if (collectionType instanceof ParameterizedType) {
            return ((ParameterizedType) collectionType).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Type toResolve = type.getType();
        Class<? super T> rawType = type.getRawType();

        // Returning null lets Gson try its other factories; the identity test means subclasses of
        // SparseArray are not matched.
        if (rawType != SparseArray.class)
            return null;

        // Logging only; neither this call nor the branches below change the adapter returned.
        TLog.e(type, toResolve, rawType, getCollectionElementType(toResolve, rawType));
        if (toResolve instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) toResolve).getGenericComponentType();
            TLog.e(componentType, "GenericArrayType");
        } else if (toResolve instanceof ParameterizedType) {
            ParameterizedType type1 = (ParameterizedType) toResolve;
            TLog.e(type1.getActualTypeArguments()[0], "ParameterizedType");
        } else if (toResolve instanceof Class<?>) {
            Class<?> clazz = (Class<?>) toResolve;
            TLog.e(clazz.getGenericSuperclass(), "Class");
        } else {
            TLog.e(toResolve.getClass());
        }

        Type elementType = getCollectionElementType(toResolve, rawType);
        // The element adapter is fetched once here and reused for every value the Adapter handles.
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        // create the adapter and return it
        return new Adapter(gson, elementType,
                elementTypeAdapter);
    }

    private static class Adapter<E> extends TypeAdapter<SparseArray<E>> {
        private final TypeAdapter<E> elementTypeAdapter;
        private final Type elementType;

        public Adapter(Gson context, Type elementType,
                       TypeAdapter<E> elementTypeAdapter) {
            this.elementTypeAdapter = elementTypeAdapter;
            this.elementType = elementType;
        }

        @Override
        public void write(JsonWriter out, SparseArray<E> array) throws IOException {
            if (array == null) {
                out.nullValue();
                return;
            }

            out.beginObject();
            // SparseArray keeps its keys sorted, so keys 7→"a" and 3→"b" are written as
            // {"3":"b","7":"a"}.
            for (int i = 0; i < array.size(); i++) {
                out.name(String.valueOf(array.keyAt(i)));
                elementTypeAdapter.write(out, array.valueAt(i));
            }
            out.endObject();
        }

        @Override
        public SparseArray<E> read(JsonReader in) throws IOException {
            // A JSON null maps back to a null array, mirroring write.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            SparseArray<E> array = new SparseArray<>();
            in.beginObject();
            while (in.hasNext()) {
                // Lets the pending property name be read as a value, so nextInt parses "3" into 3.
                // A name that is not an int makes nextInt throw NumberFormatException, and a
                // repeated key keeps its last value.
                JsonReaderInternalAccess.INSTANCE.promoteNameToValue(in);
                array.put(in.nextInt(), elementTypeAdapter.read(in));
            }
            in.endObject();
            return array;
        }
    }

}
