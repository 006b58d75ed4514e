/*
 * Builds the localized option lists for leave sign screens once, when the class is first used. It
 * makes reminder labels for each entry of the minute offset table, plus sign type and status type
 * choices as key/label pairs with matching plain label lists. All strings come from the
 * application-wide context, and the lists are public and mutable, so all callers share one copy.
 * The leave config and leave type name fields start null and are not filled here.
 */
package com.valrodor.uzenith.dictionary;

import android.util.Pair;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.LeaveConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假签到选项
 */
public class LeaveSignOptions {
    /**
     * 提醒时间选项
     */
    public static int[] remindOffsetMinutes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60};

    /**
     * 签到分类选项
     */
    public static List<Pair<Integer, String>> signTypeOptions = new ArrayList<>();

    /**
     * 状态分类选项
     */
    public static List<Pair<Integer, String>> statusTypeOptions = new ArrayList<>();

    /**
     * 签到类型标签
     */
    public static List<String> signTypeLabels = new ArrayList<>();

    /**
     * 状态类型标签
     */
    public static List<String> statusTypeLabels = new ArrayList<>();

    /**
     * 签到时间提醒标签
     */
    public static String[] signInRemindLabels = null;

    /**
     * 签出时间提醒标签
     */
    public static String[] signOutRemindLabels = null;

    /**
     * 请假配置
     */
    public static List<LeaveConfig> leaveConfigs = null;

    /**
     * 请假类型
     */
    public static List<String> leaveTypeNames = null;

    static {
        // 时间提醒列表
        signInRemindLabels = new String[remindOffsetMinutes.length];
        signOutRemindLabels = new String[remindOffsetMinutes.length];
        // The static block reads string resources through UZenithApplication.sGlobalContext, so
        // that field must be set before anything touches this class; if it is null, the call
        // throws and class initialization fails.
        String signInRemind = UZenithApplication.sGlobalContext.getString(R.string.label_sign_in_remind_before);
        String signOutRemind = UZenithApplication.sGlobalContext.getString(R.string.label_sign_out_remind_before);
        for (int i = 0; i < remindOffsetMinutes.length; ++i) {
            // Offset 0 means no reminder, so both arrays get the no-remind label instead of a
            // formatted template.
            if (i == 0) {
                signInRemindLabels[i] = UZenithApplication.sGlobalContext.getString(R.string.label_no_remind);
                signOutRemindLabels[i] = UZenithApplication.sGlobalContext.getString(R.string.label_no_remind);
            } else {
                // For example, index 11 holds 15, so the sign-in label is the remind-before
                // template with 15 filled in; both arrays stay index-aligned with
                // remindOffsetMinutes.
                signInRemindLabels[i] = String.format(signInRemind, remindOffsetMinutes[i]);
                signOutRemindLabels[i] = String.format(signOutRemind, remindOffsetMinutes[i]);
            }
        }
        // 签到分类选项
        signTypeOptions.add(new Pair<>(0, UZenithApplication.sGlobalContext.getString(R.string.sign_type_all)));
        signTypeOptions.add(new Pair<>(1, UZenithApplication.sGlobalContext.getString(R.string.sign_type_sign)));
        signTypeOptions.add(new Pair<>(2, UZenithApplication.sGlobalContext.getString(R.string.sign_type_not_sign)));
        // 签到分类说明
        signTypeLabels.add(UZenithApplication.sGlobalContext.getString(R.string.sign_type_all));
        // Kept in the same order as signTypeOptions, so label index i names the option whose key
        // is i.
        signTypeLabels.add(UZenithApplication.sGlobalContext.getString(R.string.sign_type_sign));
        signTypeLabels.add(UZenithApplication.sGlobalContext.getString(R.string.sign_type_not_sign));
        // 状态分类选项
        statusTypeOptions.add(new Pair<>(0, UZenithApplication.sGlobalContext.getString(R.string.status_type_all)));
        statusTypeOptions.add(new Pair<>(1, UZenithApplication.sGlobalContext.getString(R.string.status_type_today)));
        statusTypeOptions.add(new Pair<>(2, UZenithApplication.sGlobalContext.getString(R.string.status_type_plan)));
        statusTypeOptions.add(new Pair<>(3, UZenithApplication.sGlobalContext.getString(R.string.status_type_history)));
        // 状态分类说明
        statusTypeLabels.add(UZenithApplication.sGlobalContext.getString(R.string.status_type_all));
        // Same pairing for status: keys 0 to 3 match label positions 0 to 3.
        statusTypeLabels.add(UZenithApplication.sGlobalContext.getString(R.string.status_type_today));
        statusTypeLabels.add(UZenithApplication.sGlobalContext.getString(R.string.status_type_plan));
        statusTypeLabels.add(UZenithApplication.sGlobalContext.getString(R.string.status_type_history));
    }
}
