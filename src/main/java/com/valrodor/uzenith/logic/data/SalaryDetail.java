/*
 * One titled group of salary items; subItems starts as an empty list.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SalaryDetail extends BaseData {
    public String title;
    public List<SalaryItem> subItems = new ArrayList<>();
}
