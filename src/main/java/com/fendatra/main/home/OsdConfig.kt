/*
 * Holds the request code OsdActivity checks image-selection results against.
 */
package com.fendatra.main.home

object OsdConfig {
    val IMAGESELECT_REQUEST_CODE = 100
}
