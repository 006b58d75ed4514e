/*
 * Flags whether sign-in and sign-out are allowed, with a string for each.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SignTag extends BaseData {
    public boolean canSignIn;
    public boolean canSignOut;
    public String signIn;
    public String signOut;
}
