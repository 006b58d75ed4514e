/*
 * One salary line pairing a title with a value string.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class SalaryItem extends BaseData {
    public String title;
    public String value;
}
