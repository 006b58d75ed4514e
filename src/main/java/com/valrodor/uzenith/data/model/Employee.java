/*
 * Describes an employee: name, sex as a string, job number, avatars, company, department, title,
 * hire date, schedule type, contact details, profile and an update time held as a long.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Employee extends BaseData {

    public String name;
    public String sex;
    public String jobNum;
    public String smallAvatar;
    public String largeAvatar;
    public String avatar;
    public String comp;
    public String dept;
    public String title;
    public String inDate;
    public String workScheType;
    public String mobile;
    public String tel;
    public String email;
    public String profile;
    public long updateTime;
}
