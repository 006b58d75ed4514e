package com.valrodor.uzenith.common.view.calendar.lunar.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历计算
 * <p>
 * Converts Gregorian dates from 1900-01-31 (lunar 1900, first month, day 1) to the end of lunar
 * year 2100 into Chinese lunar dates and their names. The only data is one number per lunar
 * year, which the calculation walks day by day from the base date:
 * <ul>
 * <li>bits 0-3: the month that is followed by a leap month, 0 for none;</li>
 * <li>bits 4-15: months 12 down to 1 (bit 15 is month 1), set for a 30-day month, clear for 29;</li>
 * <li>bit 16: set when the leap month has 30 days, clear for 29.</li>
 * </ul>
 */
public class LunarCalendar {

    /**
     * 农历年信息，1900 - 2100
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520 // 2100
    };

    /**
     * 表中第一个农历年
     */
    private static final int MIN_YEAR = 1900;

    /**
     * 农历 1900 年正月初一，即公历 1900-01-31 (UTC 零点)
     */
    private static final long BASE_MILLIS = utcMillis(1900, 1, 31);

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十",
            "冬", "腊"};

    /**
     * 获取农历日期，如 "三月初五"、"闰四月廿一"
     * @param year 公历年
     * @param month 公历月 (1 - 12)
     * @param day 公历日
     * @return 农历月和日的名称，超出 1900-01-31 至 2100 年末时为空串
     */
    public String getLunarDay(int year, int month, int day) {
        int[] lunar = toLunar(year, month, day);
        if (lunar == null) {
            return "";
        }
        return getMonthName(lunar[1], lunar[3] == 1) + getDayName(lunar[2]);
    }

    /**
     * 获取日历格中显示的农历文字：农历初一显示月名 (如 "三月")，其他日子显示日名 (如 "初五")
     * @param year 公历年
     * @param month 公历月 (1 - 12)
     * @param day 公历日
     * @return 农历文字，超出范围时为空串
     */
    public String getLunarDayText(int year, int month, int day) {
        int[] lunar = toLunar(year, month, day);
        if (lunar == null) {
            return "";
        }
        if (lunar[2] == 1) {
            return getMonthName(lunar[1], lunar[3] == 1);
        }
        return getDayName(lunar[2]);
    }

    /**
     * 公历转农历
     * @return {农历年, 农历月, 农历日, 是否闰月 (1/0)}，超出范围时为 null
     */
    private int[] toLunar(int year, int month, int day) {
        long millis = utcMillis(year, month, day);
        if (millis < BASE_MILLIS) {
            return null;
        }
        long offset = (millis - BASE_MILLIS) / DAY_MILLIS;

        // 逐年减去农历年的天数
        int lunarYear = MIN_YEAR;
        while (lunarYear - MIN_YEAR < LUNAR_INFO.length) {
            int days = yearDays(lunarYear);
            if (offset < days) {
                break;
            }
            offset -= days;
            lunarYear++;
        }
        if (lunarYear - MIN_YEAR >= LUNAR_INFO.length) {
            return null;
        }

        // 逐月减去天数，闰月紧跟在 leap 月之后
        int leap = leapMonth(lunarYear);
        int lunarMonth = 1;
        boolean isLeap = false;
        while (true) {
            int days = isLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
            if (offset < days) {
                break;
            }
            offset -= days;
            if (!isLeap && lunarMonth == leap) {
                isLeap = true;
            } else {
                isLeap = false;
                lunarMonth++;
            }
        }
        return new int[]{lunarYear, lunarMonth, (int) offset + 1, isLeap ? 1 : 0};
    }

    /**
     * 公历日期 UTC 零点的毫秒数
     */
    private static long utcMillis(int year, int month, int day) {
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.clear();
        date.set(year, month - 1, day);
        return date.getTimeInMillis();
    }

    /**
     * 农历年的总天数
     */
    private static int yearDays(int year) {
        int sum = 0;
        for (int month = 1; month <= 12; month++) {
            sum += monthDays(year, month);
        }
        return sum + leapDays(year);
    }

    /**
     * 闰月月份，无闰月时为 0
     */
    private static int leapMonth(int year) {
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    /**
     * 闰月天数，无闰月时为 0
     */
    private static int leapDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    /**
     * 农历非闰月的天数
     */
    private static int monthDays(int year, int month) {
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    /**
     * 月名，如 "正月"、"闰四月"
     */
    private static String getMonthName(int month, boolean isLeap) {
        return (isLeap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
    }

    /**
     * 日名：初一至初十，十一至二十，廿一至廿九，三十
     */
    private static String getDayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }
}
