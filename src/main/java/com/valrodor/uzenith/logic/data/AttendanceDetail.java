/*
 * One day's attendance entry whose level packs colour flags as bits. The is-methods read these
 * bits back through BitUtils.hasFlag, and several flags can be set at once.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;
import com.valrodor.uzenith.b.BitUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AttendanceDetail extends BaseData {
    /**
     * Each level constant is a distinct bit, so they combine by OR: a level of 0b101 (5) sets both
     * red and cyan.
     */
    public static final int LEVEL_RED = 0b1;
    public static final int LEVEL_ORANGE = 0b10;
    public static final int LEVEL_CYAN = 0b100;
    public static final int LEVEL_BLUE = 0b1000;

    public String day;
    public int level;
    public List<SignRecord> records = new ArrayList<>();

    public boolean isRed() {
        return BitUtils.hasFlag(level, LEVEL_RED);
    }

    public boolean isOrange() {
        return BitUtils.hasFlag(level, LEVEL_ORANGE);
    }

    public boolean isBlue() {
        return BitUtils.hasFlag(level, LEVEL_BLUE);
    }

    public boolean isCyan() {
        return BitUtils.hasFlag(level, LEVEL_CYAN);
    }
}
