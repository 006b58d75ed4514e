/*
 * Carries the data gathered for a sign action: the Wi-Fi ssid and MAC addresses, coordinates as
 * strings, the device id, radius, location and busisignuuid. It also defines the string type codes
 * "1" to "3".
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SignResult {

    /**
     type：
     1	签到
     2	签退
     3	公差
     */
    public static final String TYPE_SIGN_IN = "1";
    public static final String TYPE_SIGN_OUT = "2";
    public static final String TYPE_BUSINESS_SIGN = "3";

    public String ssid;
    public String devicemac;
    public String routemac;
    public String lat;
    public String lng;
    public String deviceid;
    //是否有工位打卡  有工位是2 没工位是1
    public String workScheType;

    public String radius;
    public String location;

    public String busisignuuid;

}
