/*
 * Carries a mobile number, a verification code and a password in one body.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SmsDto {
    //密码
    public String password;
    //手机号码
    public String mobile;

    //验证码
    public String validCode;
}
