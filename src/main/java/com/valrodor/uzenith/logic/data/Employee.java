/*
 * Plain field holder for an employee profile: name, title, department, company, job number,
 * contact details, entry date, avatar and a schedule type string.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Employee extends BaseData {
    public String name;
    public String title;
    public String dept;
    public String comp;
    public String jobNum;
    public String profile;
    public String mobile;
    public String tel;
    public String email;
    public String inDate;
    public String avatar;

    public String workScheType;
}
