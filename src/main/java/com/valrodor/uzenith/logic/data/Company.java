/*
 * Plain field holder for a company: the inherited uuid and a name.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Company extends BaseData {
    public String name;
}
