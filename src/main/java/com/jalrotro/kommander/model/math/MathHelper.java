package com.jalrotro.kommander.model.math;

/**
 * All float comparisons here use an open interval, so a difference exactly equal to the tolerance
 * counts as not equal.
 */
public class MathHelper {
    //误差值
    public static final float TOL = 1.0E-5f;

    public static boolean isZero(float value) {
        return isZero(value, TOL);
    }

    /**
     * 判断两个浮点数是否相等范围default tolerance
     *
     * @param value1 值1
     * @param value2 值2
     * @return 是否相等
     */
    public static boolean equals(float value1, float value2) {
        return isZero(value1 - value2, TOL);
    }

    /**
     * 判断两个浮点数是否相等
     *
     * @param value1    值1
     * @param value2    值2
     * @param tolerance 两个值之差的绝对值小于tolerance为相等
     * @return 是否相等
     */
    public static boolean equals(float value1, float value2, float tolerance) {
        return isZero(value1 - value2, tolerance);
    }

    public static boolean isZero(float value, float tolerance) {
        // Strict bounds: with tolerance 0 nothing is ever zero, not even 0 itself.
        return value > -tolerance && value < tolerance;
    }
}
