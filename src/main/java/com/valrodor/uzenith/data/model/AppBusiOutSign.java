/*
 * Sign result for a field-work visit that adds a free-text memo.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppBusiOutSign extends SignResult {

    public String memo;

}
