/*
 * Captures a generic type argument at runtime from an anonymous subclass: new
 * TypeToken<List<String>>(){} records List<String>.
 */
package com.valrodor.uzenith.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    public TypeToken() {
        // Requires a parameterized superclass; a direct new TypeToken<X>() has Object as its
        // superclass, and this cast throws.
        ParameterizedType PT = (ParameterizedType) getClass().getGenericSuperclass();
        type = PT.getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
