/*
 * One salary line, with its title and its value both kept as strings.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SalaryItem extends BaseData {
    public String title;
    public String value;
}
