/*
 * One month's salary record with a date, a total kept as a string, and its detail groups, which
 * start as an empty list.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SalaryRecord extends BaseData {
    public String month;
    public String date;
    public String total;

    public List<SalaryDetail> details = new ArrayList<>();
}
