/*
 * Generic response envelope holding a numeric code, a message and a detail string.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Result extends BaseData{
    /**
     * Values expected in code: CODE_SUCCESS is 200, and the others mark parse, parameter,
     * authority, encryption and system failures.
     */
    public static final int CODE_PARSE_ERROR = 117;
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_PARAMS_ERR = 400;
    public static final int CODE_AUTHORITY_ERR = 403;
    public static final int CODE_ENCRYPTION_ERR = 405;
    public static final int CODE_SYS_ERR = 500;

    public String detail;
    public String msg;
    public int code;
}
