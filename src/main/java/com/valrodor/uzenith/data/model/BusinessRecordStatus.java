package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 业务出差签到状态
 */
@Keep
public interface BusinessRecordStatus {

    /**
     * 计划
     */
    int PLAN = 0x00000001;
    /**
     * 需要签到（打卡）的
     */
    int NeedSign = 0x00000002;

    /**
     * 签到失败，需要重签
     */
    int ReSigned = 0x00000003;

    /**
     * 已签（签到成功）且有GPS校正地址
     */
    int SignedOK = 0x00000004;

    /**
     * 未签
     */
    int NoSigned = 0x00000005;

    /**
     * 已签（签到成功）且无GPS校正信息
     */
    int SignedFinished = 0x00000006;

    /**
     * 未审核通过
     */
    int NotAccept = 0x00000007;
}
