/*
 * Sign response whose string status is checked against the code constants by the two helper
 * methods.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SignResponse {
    public static final String CODE_SIGN_STATUS_NOT_LATE = "0";

    public static final String CODE_SIGN_STATUS_LATE = "1";

    public static final String CODE_SIGN_OUT_OF_RANGE = "2";

    //正常 异常(out of range)
    public String status;
    public String message;
    public String alertMessage;
    public String time;
    public String reason;

    /**
     * Calls equals on the constant rather than on status, so a null status yields false instead of
     * throwing.
     */
    public boolean isSignLate(){
        return CODE_SIGN_STATUS_LATE.equals(status);
    }

    public boolean isSignOutOfRange(){
        return CODE_SIGN_OUT_OF_RANGE.equals(status);
    }
}
