/*
 * Base for typed response handlers. The constructor reads the concrete type argument of the
 * subclass, and the network layer uses getType to parse JSON into that class.
 */
package com.valrodor.uzenith.logic.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResponseCallback<T> {

    private Class<T> type;

    // Resolves T from the generic superclass of the (anonymous) subclass.
    public ResponseCallback() {

        // Walks up from the runtime class until it finds ResponseCallback<X>. For new
        // ResponseCallback<Result>() {} it stops at once and getType returns Result.class, while
        // ResponseCallback<List<Foo>> gives List.class because only the raw type is kept.
        Class<?> c = getClass();
        Type t = c.getGenericSuperclass();
        while (!(t instanceof ParameterizedType)
                || ((ParameterizedType) t).getRawType() != ResponseCallback.class) {
            c = c.getSuperclass();
            t = c.getGenericSuperclass();
        }
        ParameterizedType pt = (ParameterizedType) t;
        Type arg = pt.getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType) {
            arg = ((ParameterizedType) arg).getRawType();
        }
        type = (Class<T>) arg;
    }

    public Class<T> getType() {
        return type;
    }

    public abstract void onSuccess(T data);

    public abstract void onError(int statusCode, String errorMessage);
}
