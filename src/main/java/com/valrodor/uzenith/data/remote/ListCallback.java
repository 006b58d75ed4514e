/*
 * Turns a Result envelope whose detail is a JSON array into a List of one element class for a
 * ResultCallback. The constructor reads the element class once. onSuccess checks the envelope code
 * before handing the detail and that class to JsonUtils.fromJsonArray.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.logic.api.ResponseCallback;
import com.valrodor.uzenith.utils.JsonUtils;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class ListCallback<Data> extends ResponseCallback<Result> {

    public static int UNKNOWN_CODE = -1;
    public static int PARSE_ERROR_CODE = -100;
    public static String DEFAULT_MESSAGE = "";

    private final Class<Data> dataType;
    private final ResultCallback<List<Data>> callback;

    /**
     * Without the {} at the call site, getClass() is ListCallback itself, whose superclass
     * argument is Result, so elements would be parsed as Result. A parameterized element type such
     * as List<X> is not a Class and makes the cast throw.
     */
    @SuppressWarnings("unchecked")
    public ListCallback(ResultCallback<List<Data>> callback) {
        // element type is read from the type argument of the anonymous subclass
        this.dataType = (Class<Data>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        this.callback = callback;
    }

    @Override
    public Class<Result> getType() {
        return Result.class;
    }

    @Override
    public void onSuccess(Result obj) {
        if (obj == null) {
            if (callback != null) {
                callback.onError(UNKNOWN_CODE, DEFAULT_MESSAGE);
            }
        } else {
            if (obj.code != Result.CODE_SUCCESS) {
                if (callback != null) {
                    callback.onError(obj.code, obj.msg);
                }
            } else {
                // Unlike ApiCallback, this passes a null detail to fromJsonArray as is, without
                // replacing it with "". A null list from that call is reported as
                // PARSE_ERROR_CODE.
                List<Data> data = JsonUtils.fromJsonArray(obj.detail, dataType);

                if (data == null) {
                    if (callback != null) {
                        callback.onError(PARSE_ERROR_CODE, DEFAULT_MESSAGE);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}
