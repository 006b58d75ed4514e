/*
 * Holds a response status code, message and detail string. The constants name the codes, with 200
 * meaning success and 117 a parse failure.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Result extends BaseData {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_PARSE_ERROR = 117;
    public static final int CODE_PARAMS_ERR = 400; // 参数错误
    public static final int CODE_AUTHORITY_ERR = 403; // 权限错误
    public static final int CODE_SYS_ERR = 500; // 系统错误
    public static final int CODE_ENCRYPTION_ERR= 405; // 参数解密失败

    public int code;
    public String msg;
    public String detail;
}
