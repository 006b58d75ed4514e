/*
 * Generic request wrapper that pairs a method string, null by default or one of the METHOD
 * constants, with a detail payload.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Request<T> {
    public static final String METHOD_POST = "post";
    public static final String METHOD_PUT = "put";
    public static final String METHOD_DELETE = "delete";

    public String method = null;
    public T detail;
}
