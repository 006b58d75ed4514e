/*
 * Async result contract that delivers either a value to onSuccess or a code and message to
 * onError.
 */
package com.valrodor.uzenith.data.remote;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(int code, String errMsg);
}
