/*
 * Holds one month's payment entry: type, base and total as strings, and whether it was paid.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class PaymentRecord extends BaseData {
    public String month;
    public String type;
    public String base;
    public String total;
    public boolean paid;
}
