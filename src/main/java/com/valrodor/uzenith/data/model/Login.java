/*
 * Username and password pair for a login request.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Login {

    public String username;
    public String password;
}
