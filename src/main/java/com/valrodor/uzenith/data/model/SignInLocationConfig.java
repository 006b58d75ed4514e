/*
 * A sign-in location: latitude and longitude as doubles, with a name, an address and compUuid.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SignInLocationConfig extends BaseData {
    public double lat;
    public double lng;
    public String name;
    public String address;
    public String compUuid;
}
