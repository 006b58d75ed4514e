/*
 * Leave configuration entry with a key, a display name and an info text.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class LeaveConfig extends BaseData {

    public String key;
    public String name;
    public String info;
}
