/*
 * Pairs a Wi-Fi ssid name and MAC address with a compUuid.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SsidConfig extends BaseData {
    public String ssidName;
    public String mac;
    public String compUuid;
}
