/*
 * Plain holder for an organization's name, display name and id.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Org extends BaseData {
    public String name;
    public String displayname;
    public String id;
}
