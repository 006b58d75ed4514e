/*
 * Organization entry with an id, a name and a separate display name.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppOrgCodeBean {

    public String id;
    public String name;
    public String displayName;
}
