/*
 * Request body for a missed check-in or check-out, holding the time, the kind, a reason and an HR
 * notice flag.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppApplyMakupTime {
    public long signTime;//签到时间
    public int type;//类型【1、上班补签；2、下班补签】
    public String reason;//原因
    public boolean notifyHR;//是否通知HR


}
