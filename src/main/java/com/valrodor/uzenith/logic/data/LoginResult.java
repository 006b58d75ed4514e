/*
 * Login response carrying the employee uuid, a token, an org string, an OrgConfig and an Employee
 * profile.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class LoginResult extends BaseData {
    public String empluuid;
    public String token;
    public OrgConfig config;
    public String org;
    public Employee employee;
}
