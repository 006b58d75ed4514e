/*
 * Plain field holder for one leave option, pairing a key with a display name.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class LeaveConfig extends BaseData {
    public String key;
    public String name;
}
