package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 外出申请
 */
@Keep
public class ApplyBusinessOut {
    public String coName;// 单位名称
    public String coAddress;// 地址
    /**
     * Coordinates are sent as strings, while start and end times are long timestamps.
     */
    public String latitude;// 纬度(百度)
    public String longitude;// 经度（百度）
    public long startTime;// 开始时间(时间戳，长整型)
    public long endTime;// 结束时间（时间戳，长整型）
    public String reason;// 原因
    public boolean notifyHR;// 是否通知HR
}
