/*
 * Sign payload made up entirely of strings: coordinates, radius, device and network identifiers,
 * schedule type, location text and a business sign uuid. The TYPE constants are strings too.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SignResult {
    // 上班
    public static final String TYPE_SIGN_IN = "1";
    // 下班
    public static final String TYPE_SIGN_OUT = "2";
    // 出差
    public static final String TYPE_BUSINESS_SIGN = "3";

    public String lng;
    public String lat;
    public String deviceid;
    public String radius;
    public String ssid;
    public String devicemac;
    public String routemac;
    public String workScheType;
    public String location;
    public String busisignuuid;
}
