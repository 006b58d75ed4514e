/*
 * Attendance check settings: a radius plus the allowed locations and SSIDs, with both lists
 * starting empty.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AtteConfig {
    public int radius;
    public List<SignInLocationConfig> location = new ArrayList<>();
    public List<SsidConfig> ssid = new ArrayList<>();
}
