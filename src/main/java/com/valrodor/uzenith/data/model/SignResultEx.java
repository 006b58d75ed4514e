/*
 * Adds a sign type and a timestamp to SignResult and checks whether its string coordinates form a
 * valid location.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;
import com.valrodor.uzenith.module.map.MapUtils;

@Keep
public class SignResultEx extends SignResult {
    /**
     type：
     1	签到
     2	签退
     */
    public String type;
    public String timestamp;

    /**
     * Parses lat and lng first. A null or non-numeric value throws, the error is printed, and the
     * method returns false; otherwise MapUtils decides.
     */
    public boolean isLocationValid() {
        boolean valid = false;
        try {
            valid = MapUtils.isValidCoordinate(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }
}
