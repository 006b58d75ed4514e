/*
 * Holds an old and a new password as two plain strings for a password change.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class ModPwd {
    //旧密码
    public String oldPwd;
    //新密码
    public String newPwd;
}
