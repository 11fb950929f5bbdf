/*
 * A version code and name pair, defaulting to 0 and empty, and Serializable.
 */
package com.fendatra.main.updateapp

import java.io.Serializable

data class AppInfo(var VerCode: Long? = 0, var VerName: String? = "") : Serializable
