/*
 * Groups message details under one category with a title, a subtitle, a date and a count, and data
 * starts as an empty list, not null.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MsgIndexRecord extends BaseData {
    public int count;
    public String subTitle;
    public String title;
    public String category;
    public String showDate;
    public List<MsgDetail> data = new ArrayList<>();
}
