/*
 * Login response: session token, organization, employee ids and details, welcome page data,
 * validity and token expiry times, and the organization config.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class LoginResult extends BaseData {

    public String token;
    public String org;
    public String empluuid;
    public String welcomeUrl;
    public boolean welcomeShown;
    public long validTime;
    /**
     * 是否完善过个人信息
     */
    public boolean imporvePersonalInfo;
    public long TokenExpireTime;
    public OrgConfig config;
    public Employee employee;
}
