/*
 * Pairs an employee profile with the option lists of AppEmplInfoResult.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppEmpImproveVo {

    public AppEmployeeVo employeeVo;
    public AppEmplInfoResult option;
}
