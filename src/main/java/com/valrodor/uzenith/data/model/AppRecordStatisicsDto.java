/*
 * Statistics response bundling organizations, leave, field-work and sign records with a summary.
 * Each list starts empty, while the summary stays null until something assigns it.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AppRecordStatisicsDto {
    public List<AppOrgCodeBean> listOrg = new ArrayList<>();
    public List<AppLeaveRecordDomain> listLeave = new ArrayList<>();
    public List<AppBusinessSignResult> listBusiness = new ArrayList<>();
    public List<AppRemedyRecordDomain> listSignRecord = new ArrayList<>();
    public AppRecordSummary recordSummary;
}
