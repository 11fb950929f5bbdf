/*
 * Reports true only if the class ohos.utils.system.SystemCapability loads; any exception gives
 * false.
 */
package com.fendatra.common.utils

object SystemUtil {

    fun isHarmonyOs(): Boolean {
        return try {
            Class.forName("ohos.utils.system.SystemCapability")
            true
        } catch (e: Exception) {
            false
        }
    }
}
