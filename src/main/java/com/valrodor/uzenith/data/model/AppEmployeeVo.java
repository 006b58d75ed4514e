/*
 * Employee profile extending BaseData. It holds department, contact and avatar values, a nested
 * detail object, sex and entry date as strings, and a long update time.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppEmployeeVo extends BaseData {
    public boolean canSubmit;
    public String compuuid;
    public String depaUuid;
    public String title;
    public String name;
    public String depaName;
    public String mobile;
    public String largeAvatar;
    public String smallAvatar;
    public String avatarPath;
    public EmployeeDetaiInfolEditVo detailVo;

    public long updateTime;

    public String sex;
    
    public String inDate;


}
