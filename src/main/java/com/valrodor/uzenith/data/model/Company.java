/*
 * Minimal company model: the inherited uuid plus a display name.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Company extends BaseData {

    public String name;

}
