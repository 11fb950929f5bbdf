/*
 * Integer codes 0 to 4 for five air-conditioner operating modes.
 */
package com.fendatra.main.net.config

object AirModel {
    val AC_COOl = 0
    val AC_HOT = 1
    val AC_DEHMIDIFICATION = 2
    val AC_AIRSUPPLY = 3
    val AC_AUTO = 4
}
