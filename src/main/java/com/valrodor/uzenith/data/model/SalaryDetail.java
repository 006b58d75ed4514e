/*
 * A titled group of salary items, and subItems starts empty rather than null.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SalaryDetail extends BaseData {
    public String title;
    public List<SalaryItem> subItems = new ArrayList<>();
}
