package com.valrodor.uzenith.common.view.calendar.core;

import com.valrodor.uzenith.common.view.calendar.entities.DPInfo;
import com.valrodor.uzenith.common.view.calendar.lunar.util.LunarCalendar;
import com.valrodor.uzenith.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 日历数据管理，shared by every calendar view: builds the day grids of months (cached per
 * month and per today's date) and keeps the marked days. Dates are keyed "y-M-d" without
 * leading zeros, e.g. "2024-3-7". All methods may be called from any thread.
 */
public class DPManager {

    private static DPManager instance;

    /**
     * 月信息缓存，键为 "y-M"
     */
    private final Map<String, DPInfo[][]> monthCache = new HashMap<>();

    /**
     * 缓存所依据的今天，今天改变时清空缓存
     */
    private String cacheToday;

    private final Set<String> daysOff = new HashSet<>();
    private final Set<String> exceptions = new HashSet<>();

    private final LunarCalendar lunarCalendar = new LunarCalendar();

    private DPManager() {
    }

    /**
     * @return 共享实例
     */
    public static synchronized DPManager getInstance() {
        if (instance == null) {
            instance = new DPManager();
        }
        return instance;
    }

    /**
     * 日期键，如 "2024-3-7"
     * @param year 年
     * @param month 月 (1 - 12)
     * @param day 日
     */
    public static String dateKey(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    /**
     * 获取月信息：6 行 7 列，每行从周日开始。Cells before day 1 and after the last day hold an
     * empty strG, so a month that needs only four or five rows has an empty row 4 or 5.
     * @param year 年
     * @param month 月 (1 - 12)
     * @return 月信息，调用方不应修改
     */
    public synchronized DPInfo[][] getMonthInfo(int year, int month) {
        String today = todayKey();
        if (!today.equals(cacheToday)) {
            monthCache.clear();
            cacheToday = today;
        }
        String key = year + "-" + month;
        DPInfo[][] infos = monthCache.get(key);
        if (infos == null) {
            infos = buildMonthInfo(year, month, today);
            monthCache.put(key, infos);
        }
        return infos;
    }

    /**
     * 获取一天的信息
     * @param year 年
     * @param month 月 (1 - 12)
     * @param day 日
     */
    public DPInfo getDayInfo(int year, int month, int day) {
        return buildDayInfo(year, month, day, todayKey());
    }

    /**
     * 设置标记日，替换之前的标记
     * @param daysOff 休息日，"y-M-d" 格式，可为 null
     * @param exceptions 异常日，"y-M-d" 格式，可为 null
     */
    public synchronized void setMarkedDays(Collection<String> daysOff, Collection<String> exceptions) {
        this.daysOff.clear();
        this.exceptions.clear();
        if (daysOff != null) {
            synchronized (daysOff) {
                this.daysOff.addAll(daysOff);
            }
        }
        if (exceptions != null) {
            synchronized (exceptions) {
                this.exceptions.addAll(exceptions);
            }
        }
    }

    /**
     * @param key "y-M-d" 格式的日期
     * @return 是否为异常日
     */
    public synchronized boolean isException(String key) {
        return exceptions.contains(key);
    }

    /**
     * @param key "y-M-d" 格式的日期
     * @return 是否为休息日
     */
    public synchronized boolean isDayOff(String key) {
        return daysOff.contains(key);
    }

    /**
     * 今天的日期键
     */
    public static String todayKey() {
        Calendar today = DateTimeUtils.getGmt8Calendar();
        return dateKey(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
    }

    private DPInfo[][] buildMonthInfo(int year, int month, String today) {
        DPInfo[][] infos = new DPInfo[6][7];
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Column 0 is Sunday: day 1 goes in the column of its weekday.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                int day = i * 7 + j - offset + 1;
                if (day >= 1 && day <= days) {
                    infos[i][j] = buildDayInfo(year, month, day, today);
                } else {
                    infos[i][j] = new DPInfo();
                    infos[i][j].isWeekend = j == 0 || j == 6;
                }
            }
        }
        return infos;
    }

    private DPInfo buildDayInfo(int year, int month, int day, String today) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        DPInfo info = new DPInfo();
        info.strG = String.valueOf(day);
        info.strF = lunarCalendar.getLunarDayText(year, month, day);
        info.isToday = dateKey(year, month, day).equals(today);
        info.isWeekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
        return info;
    }
}
