/*
 * Wraps a payload of any type with a method string that stays null until set to post, put or
 * delete.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Request<T> {
    public static final String METHOD_POST = "post";
    public static final String METHOD_PUT = "put";
    public static final String METHOD_DELETE = "delete";

    public String method = null;
    public T detail;
}
