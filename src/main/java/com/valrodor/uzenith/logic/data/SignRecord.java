/*
 * One record entry with an int type code, detail and time strings, and an optional BusinessSign.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SignRecord {
    /**
     * Values for type; 0 matches none of them.
     */
    public static final int TYPE_SIGN_IN = 1;
    public static final int TYPE_SIGN_OUT = 2;
    public static final int TYPE_SIGN_BUSINESS = 3;
    public static final int TYPE_LEAVE = 4;

    public int type;
    public String detail;
    public String time;
    public BusinessSign businessSignResult;
}
