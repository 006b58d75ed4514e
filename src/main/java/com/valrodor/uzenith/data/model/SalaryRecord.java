/*
 * One month's salary summary, with its date, its total as a string, and detail groups that start
 * as an empty list.
 */
package com.valrodor.uzenith.data.model;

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
