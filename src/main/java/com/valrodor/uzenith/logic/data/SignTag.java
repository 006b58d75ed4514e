/*
 * Plain field holder for sign-in and sign-out strings and whether each is allowed.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SignTag extends BaseData {
    public String signIn;
    public String signOut;
    public boolean canSignIn;
    public boolean canSignOut;
}
