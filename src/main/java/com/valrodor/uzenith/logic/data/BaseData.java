/*
 * Common base holding a string uuid that the other data types inherit.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class BaseData {
    public String uuid;
}
