/*
 * Plain field holder for one payment entry: type, base and total amounts as strings, a month and a
 * paid flag.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class PaymentRecord extends BaseData {
    public String type;
    public String base;
    public String total;
    public String month;
    public boolean paid;
}
