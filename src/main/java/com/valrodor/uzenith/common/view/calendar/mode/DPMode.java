package com.valrodor.uzenith.common.view.calendar.mode;

/**
 * 日历的选择模式。Until a mode is set, tapping a day selects nothing.
 */
public enum DPMode {

    /**
     * 单选：点选一天替换之前的选择
     */
    SINGLE
}
