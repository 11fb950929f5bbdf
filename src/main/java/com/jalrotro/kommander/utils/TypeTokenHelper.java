package com.jalrotro.kommander.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 获取Type
 */
public class TypeTokenHelper {
    /**
     * Returns the first type argument of the given class's generic superclass.
     */
    public static Class getSuperclassTypeParameter(Class<?> subclass) {
        // Works only for a direct subclass that gives a concrete class argument; a type variable
        // or nested generic argument makes the cast throw.
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return (Class) parameterized.getActualTypeArguments()[0];
    }
}
