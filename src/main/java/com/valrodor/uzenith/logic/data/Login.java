/*
 * Plain field holder for login credentials: a username and a password.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Login{
    public String username;
    public String password;
}
