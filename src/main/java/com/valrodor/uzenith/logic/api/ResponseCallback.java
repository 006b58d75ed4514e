package com.valrodor.uzenith.logic.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResponseCallback<T> {

    private Class<T> type;

    // Resolves T from the generic superclass of the (anonymous) subclass.
    public ResponseCallback() {

        Type t = getClass().getGenericSuperclass();
        ParameterizedType pt = (ParameterizedType) t;
        type = (Class<T>) pt.getActualTypeArguments()[0];
    }

    public Class<T> getType() {
        return type;
    }

    public abstract void onSuccess(T data);

    public abstract void onError(int statusCode, String errorMessage);
}
