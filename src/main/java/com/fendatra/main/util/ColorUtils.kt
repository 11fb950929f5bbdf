package com.fendatra.main.util

import android.graphics.Color

/**
 * Colour from alpha, red, green and blue, each 0..255.
 */
fun argbIntoColor(a: Int, r: Int, g: Int, b: Int): Int = Color.argb(a, r, g, b)

/**
 * Opaque colour from red, green and blue, each 0..255.
 */
fun rgbIntoColor(r: Int, g: Int, b: Int): Int = Color.rgb(r, g, b)

/**
 * The red, green and blue parts of a colour, in that order.
 */
fun colorIntToRgb(color: Int): List<Int> = listOf(Color.red(color), Color.green(color), Color.blue(color))
