/*
 * Base model that gives its subclasses a shared uuid identifier field.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class BaseData {

    public String uuid;
}
