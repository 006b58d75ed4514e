/*
 * Holds the reply to a sign attempt and reads its status against string codes, where "0" means not
 * late, "1" late and "2" out of range.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SignResponse {
    public static final String CODE_SIGN_STATUS_NOT_LATE = "0";
    public static final String CODE_SIGN_STATUS_LATE = "1";
    public static final String CODE_SIGN_OUT_OF_RANGE = "2";
    public String status;//1表示迟到了
    public String reason;
    public String message;//0表示成功
    public String alertMessage;//弹窗提示 showMsg
    public String time;

    /**
     * equals is called on the constant, so a null status gives false instead of throwing.
     * isSignOutOfRange works the same way.
     */
    public boolean isSignLate(){
        return CODE_SIGN_STATUS_LATE.equals(status);
    }

    public boolean isSignOutOfRange(){
        return CODE_SIGN_OUT_OF_RANGE.equals(status);
    }
}
