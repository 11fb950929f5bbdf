/*
 * Static helpers: a random int and two whole-string format checks, each of which is false for
 * null.
 */
package com.fendatra.network.utils;

import java.util.Random;
import java.util.regex.Pattern;

public class Utils {
    private static final Random RANDOM = new Random();
    /** Dotted IPv4 address, each part 0..255. */
    private static final Pattern IP = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /** A random non-negative int, used as the pack id of a frame. */
    public static int getRandomInt() {
        // The bound is exclusive, so results run from 0 to 2147483646.
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    public static boolean checkIsIp(String ip) {
        return ip != null && IP.matcher(ip).matches();
    }

    /** True for a non-empty string of ASCII digits. */
    public static boolean isNumber(String str) {
        // Unlike checkIsIp, leading zeros pass: "007" is true, while "-1" and "+5" are false.
        return str != null && NUMBER.matcher(str).matches();
    }
}
