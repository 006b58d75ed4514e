package com.valrodor.uzenith.utils;

public class FlagUtils {

    /**
     * True when every bit of flag is set in value, e.g. hasFlag(0x05, 0x04) is true and
     * hasFlag(0x05, 0x02) is false. A flag of 0 is always true.
     */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }
}
