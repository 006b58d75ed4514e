/*
 * Generates image file names from a timestamp at one-second resolution, numbering repeats within
 * the same second. It is synchronized because it mutates shared counters and uses a shared
 * SimpleDateFormat, which is not thread-safe.
 */
package com.valrodor.uzenith.utils.image;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageNameGenerator {
    private static long lastTimestamp = 0l;
    private static int duplicateCount = 0;
    private static SimpleDateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
    }

    public synchronized static String generateName(long timestamp) {
        String name = dateFormat.format(new Date(timestamp));
        // Compares whole seconds against the first timestamp of the current second. For example,
        // 1000500 and then 1000900 both give second 1000, so the second call gets "_1". A later
        // 1001200 resets the counter.
        if (timestamp/1000 == lastTimestamp/1000) {
            duplicateCount ++;
            name = name + "_" + duplicateCount;
        } else {
            lastTimestamp = timestamp;
            duplicateCount = 0;
        }
        return name;
    }
}
