/*
 * Adds a type and a timestamp to the sign fields and checks whether the coordinates are valid.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;
import com.valrodor.uzenith.module.map.MapUtils;

@Keep
public class SignResultEx extends SignResult{
    public String type;
    public String timestamp;

    public boolean isLocationValid(){
        boolean ret = false;

        try {
            // Any parse failure, including a null lat or lng, prints the stack trace and reports
            // the location as invalid.
            ret = MapUtils.isValidCoordinate(Double.parseDouble(lat), Double.parseDouble(lng));
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }
}
